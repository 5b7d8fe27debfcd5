-- The bundled database of the SWC 2012 app: schema, metadata and a small conference.
-- persistence.StorageManager runs this file into an empty SQLite database. A statement ends on
-- the first line whose trimmed text ends with ";" (so no line inside a statement ends with one);
-- lines starting with "--" are comments. Dates are "yyyy-MM-dd HH:mm:ss"; activity times are
-- event-local wall-clock times (the event time zone is UTC). Booleans are INTEGER 0/1.

-- ================================================================ tables
-- Every model table carries the SyncObject columns pk, oid, created_at, updated_at, updated_by
-- ('S' server, 'C' client), last_sync and event_oid.
CREATE TABLE events (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    name TEXT, short_name TEXT, event_description TEXT, time_zone TEXT, start_datetime TEXT,
    end_datetime TEXT, base_sync_url TEXT
);
CREATE TABLE app_settings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    attribute_name TEXT, attribute_value TEXT, asset_file_name TEXT, is_user_setting INTEGER
);
CREATE TABLE launch_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    name TEXT, display_name TEXT, url TEXT, sequence_number INTEGER, asset_file_name TEXT
);
CREATE TABLE custom_list_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    url TEXT, list_name TEXT, list_item_name TEXT, sort_index INTEGER, platform TEXT
);
CREATE TABLE list_definitions (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    table_name TEXT, group_rule TEXT, group_field_display_name TEXT, group_rule_date_pattern TEXT,
    section_rule TEXT, section_field_name TEXT, section_order_columns TEXT,
    section_rule_date_pattern TEXT, section_rule_magnitude TEXT, filter_rule TEXT,
    filter_field_name TEXT, filter_field_value TEXT, aggregate_filter_field_name TEXT,
    aggregate_filter_field_value TEXT, filter_rule_date_pattern TEXT, display_title_field_name TEXT,
    display_subtitle_field_name TEXT, cell_style TEXT, cell_favoriting TEXT, params TEXT
);
CREATE TABLE list_templates (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    list_name TEXT, list_level INTEGER, javascript_template TEXT, bind_variables TEXT
);
CREATE TABLE tracks (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    name TEXT, track_description TEXT, color TEXT, sequence_number INTEGER
);
CREATE TABLE activities (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    name TEXT, activity_description TEXT, summary TEXT, location_name TEXT, location_oid TEXT,
    start_datetime TEXT, end_datetime TEXT, is_all_day INTEGER, track_oid TEXT, speaker_name TEXT,
    speaker_bio TEXT, related_activity_one TEXT, related_activity_two TEXT
);
CREATE TABLE people (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    first_name TEXT, last_name TEXT, title TEXT, bio TEXT, organization_name TEXT, street_one TEXT,
    street_two TEXT, city TEXT, state TEXT, country TEXT, zipcode TEXT, phone_work TEXT,
    phone_mobile TEXT, phone_other TEXT, phone_other_type TEXT, email_one TEXT, email_two TEXT,
    website TEXT, website_url_two TEXT, twitter_name TEXT, facebook_url TEXT, linked_in_url TEXT
);
CREATE TABLE presenters (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    person_oid TEXT, activity_oid TEXT, role TEXT
);
CREATE TABLE organizations (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    organization_name TEXT, street_one TEXT, street_two TEXT, city TEXT, state TEXT, zipcode TEXT,
    country TEXT, phone_work TEXT, phone_mobile TEXT, phone_other TEXT, phone_other_type TEXT,
    email_one TEXT, email_two TEXT, website TEXT, website_url_two TEXT, twitter_name TEXT,
    facebook_url TEXT, linked_in_url TEXT, org_description TEXT, hall_location TEXT, booth TEXT,
    location_name TEXT, location_oid TEXT, is_sponsor INTEGER, category_name TEXT,
    asset_file_name TEXT
);
CREATE TABLE attendees (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    display_name TEXT, organization_name TEXT, city TEXT, state TEXT
);
CREATE TABLE contacts (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    first_name TEXT, last_name TEXT, title TEXT, bio TEXT, organization_name TEXT, street_one TEXT,
    street_two TEXT, city TEXT, state TEXT, country TEXT, zipcode TEXT, phone_work TEXT,
    phone_mobile TEXT, phone_other TEXT, phone_other_type TEXT, email_one TEXT, email_two TEXT,
    website TEXT, website_url_two TEXT, twitter_name TEXT, facebook_url TEXT, linked_in_url TEXT,
    display_name TEXT, notes TEXT, is_saved INTEGER, is_me INTEGER, source TEXT
);
CREATE TABLE users (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    authenticated_on TEXT
);
CREATE TABLE shared_contacts (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    to_attendee_oid TEXT
);
CREATE TABLE roles (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    name TEXT, display_name TEXT, role_description TEXT
);
CREATE TABLE attendee_roles (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    role_oid TEXT, attendee_oid TEXT
);
CREATE TABLE tags (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    name TEXT, tag_type TEXT
);
CREATE TABLE taggings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, entity_record_oid TEXT, tag_oid TEXT
);
CREATE TABLE maps (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    name TEXT, display_name TEXT, map_type TEXT, height INTEGER, width INTEGER, tile_size INTEGER,
    location_oid TEXT, image_updated_at TEXT, remote_tile_path TEXT
);
CREATE TABLE map_settings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    map_oid TEXT, name TEXT, value TEXT
);
CREATE TABLE locations (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    map_oid TEXT, name TEXT, location_description TEXT, main_sponsor TEXT, color TEXT,
    map_name TEXT, location_type TEXT, latitude REAL, longitude REAL, coordinates TEXT, phone TEXT,
    address TEXT, city TEXT, state TEXT, zipcode TEXT, url TEXT, asset_file_name TEXT,
    is_persisted INTEGER
);
CREATE TABLE assets (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, entity_record_oid TEXT, name TEXT, asset_type TEXT, caption TEXT,
    asset_file_name TEXT
);
CREATE TABLE banner_assets (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, entity_record_oid TEXT, name TEXT, asset_type TEXT, caption TEXT,
    asset_file_name TEXT, url TEXT
);
CREATE TABLE favorites (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, entity_record_oid TEXT
);
CREATE TABLE ratings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, entity_record_oid TEXT, rating INTEGER
);
CREATE TABLE notes (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, entity_record_oid TEXT, note_text TEXT
);
CREATE TABLE notifications (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    message TEXT, published_at TEXT, nx_url TEXT
);
CREATE TABLE deleted_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, entity_record_oid TEXT, deleted_at TEXT
);
CREATE TABLE md_entities (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    db_table_name TEXT, model_class_base_name TEXT, singular_display_name TEXT,
    plural_display_name TEXT, is_upsync INTEGER
);
CREATE TABLE md_entity_relationships (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    parent_entity_name TEXT, parent_column_name TEXT, child_entity_name TEXT, child_column_name TEXT
);
CREATE TABLE md_views (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    entity_table_name TEXT, view_name TEXT
);
CREATE TABLE md_join_tables (
    pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE NOT NULL,
    created_at TEXT, updated_at TEXT, updated_by TEXT, last_sync TEXT, event_oid TEXT,
    join_table_name TEXT, table_one_name TEXT, table_one_key_column_name TEXT,
    table_one_join_column_name TEXT, table_two_name TEXT, table_two_key_column_name TEXT,
    table_two_join_column_name TEXT, join_attribute_column_names TEXT
);

-- Full-text search over people, organizations and activities (filled here, not at runtime).
CREATE VIRTUAL TABLE full_text_search USING fts3(entity_table_name, entity_record_oid, title, content);

-- ================================================================ views
-- List views carry pk and oid; those used with cellFavoriting=1 also carry favorite_oid, the oid of
-- the favorites row of the record (NULL when it is not a favorite). md_views maps each to its table.
CREATE VIEW v_activities AS
SELECT a.*, t.name AS track_name, f.oid AS favorite_oid
FROM activities a
LEFT JOIN tracks t ON t.oid = a.track_oid
LEFT JOIN favorites f ON f.entity_record_oid = a.oid AND f.entity_table_name = 'activities';
CREATE VIEW v_activity_tracks AS
SELECT a.pk, a.oid, a.name AS activity_name, a.location_name, a.location_oid,
a.start_datetime, a.end_datetime, a.track_oid, t.name AS track_name, t.sequence_number AS track_sequence_number
FROM activities a
LEFT JOIN tracks t ON t.oid = a.track_oid;
CREATE VIEW v_activity_topic_tags AS
SELECT a.pk, a.oid, a.name AS activity_name, a.location_name, a.start_datetime,
a.end_datetime, tg.tag_oid, t.name AS tag_name, f.oid AS favorite_oid
FROM activities a
INNER JOIN taggings tg ON tg.entity_record_oid = a.oid AND tg.entity_table_name = 'activities'
INNER JOIN tags t ON t.oid = tg.tag_oid
LEFT JOIN favorites f ON f.entity_record_oid = a.oid AND f.entity_table_name = 'activities';
CREATE VIEW v_people AS
SELECT p.*, p.last_name || ', ' || p.first_name AS person_last_first_name, f.oid AS favorite_oid
FROM people p
LEFT JOIN favorites f ON f.entity_record_oid = p.oid AND f.entity_table_name = 'people';
CREATE VIEW v_people_tags AS
SELECT p.pk, p.oid, p.first_name, p.last_name, p.title, p.organization_name,
p.last_name || ', ' || p.first_name AS person_last_first_name, tg.tag_oid, t.name AS tag_name, f.oid AS favorite_oid
FROM people p
INNER JOIN taggings tg ON tg.entity_record_oid = p.oid AND tg.entity_table_name = 'people'
INNER JOIN tags t ON t.oid = tg.tag_oid
LEFT JOIN favorites f ON f.entity_record_oid = p.oid AND f.entity_table_name = 'people';
CREATE VIEW v_organizations AS
SELECT o.*, f.oid AS favorite_oid
FROM organizations o
LEFT JOIN favorites f ON f.entity_record_oid = o.oid AND f.entity_table_name = 'organizations';
CREATE VIEW v_organization_category_tags AS
SELECT o.pk, o.oid, o.organization_name, o.category_name, o.booth,
o.location_name, o.is_sponsor, tg.tag_oid, t.name AS tag_name, f.oid AS favorite_oid
FROM organizations o
INNER JOIN taggings tg ON tg.entity_record_oid = o.oid AND tg.entity_table_name = 'organizations'
INNER JOIN tags t ON t.oid = tg.tag_oid
LEFT JOIN favorites f ON f.entity_record_oid = o.oid AND f.entity_table_name = 'organizations';

-- Records hidden from the user by role security (used only when roles has rows): a record tagged
-- with a tag of tag_type 'ROLE' is hidden unless the user (the users row, an attendee) holds the
-- role of that name.
CREATE VIEW v_exclusions_by_user_role AS
SELECT tg.entity_table_name, tg.entity_record_oid
FROM taggings tg
INNER JOIN tags t ON t.oid = tg.tag_oid AND t.tag_type = 'ROLE'
WHERE NOT EXISTS (SELECT 1 FROM roles r
INNER JOIN attendee_roles ar ON ar.role_oid = r.oid
WHERE r.name = t.name AND ar.attendee_oid IN (SELECT oid FROM users));

-- Join tables as MdJoinTable reads them: lookups match table_one_name only, so each md_join_tables
-- row appears once as stored and once with tables one and two swapped.
CREATE VIEW v_md_join_tables AS
SELECT pk, oid, created_at, updated_at, updated_by, last_sync, event_oid, join_table_name,
table_one_name, table_one_key_column_name, table_one_join_column_name,
table_two_name, table_two_key_column_name, table_two_join_column_name, join_attribute_column_names
FROM md_join_tables
UNION ALL
SELECT pk, oid, created_at, updated_at, updated_by, last_sync, event_oid, join_table_name,
table_two_name, table_two_key_column_name, table_two_join_column_name,
table_one_name, table_one_key_column_name, table_one_join_column_name, join_attribute_column_names
FROM md_join_tables;

-- ================================================================ metadata
INSERT INTO md_entities (oid, db_table_name, model_class_base_name, singular_display_name, plural_display_name, is_upsync, created_at, updated_at, updated_by, event_oid) VALUES
('mde0000001', 'events', 'Event', 'Event', 'Events', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000002', 'app_settings', 'AppSetting', 'Setting', 'Settings', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000003', 'launch_items', 'LaunchItem', 'Launch Item', 'Launch Items', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000004', 'custom_list_items', 'CustomListItem', 'List Item', 'List Items', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000005', 'list_definitions', 'ListDefinition', 'List Definition', 'List Definitions', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000006', 'list_templates', 'ListTemplate', 'List Template', 'List Templates', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000007', 'tracks', 'Track', 'Track', 'Tracks', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000008', 'activities', 'Activity', 'Session', 'Sessions', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000009', 'people', 'Person', 'Speaker', 'Speakers', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000010', 'presenters', 'Presenter', 'Presenter', 'Presenters', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000011', 'organizations', 'Organization', 'Exhibitor', 'Exhibitors', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000012', 'attendees', 'Attendee', 'Attendee', 'Attendees', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000013', 'contacts', 'Contact', 'Contact', 'Contacts', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000014', 'users', 'User', 'User', 'Users', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000015', 'shared_contacts', 'SharedContact', 'Shared Contact', 'Shared Contacts', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000016', 'roles', 'Role', 'Role', 'Roles', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000017', 'attendee_roles', 'AttendeeRole', 'Attendee Role', 'Attendee Roles', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000018', 'tags', 'Tag', 'Tag', 'Tags', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000019', 'taggings', 'Tagging', 'Tagging', 'Taggings', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000020', 'maps', 'Map', 'Map', 'Maps', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000021', 'map_settings', 'MapSetting', 'Map Setting', 'Map Settings', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000022', 'locations', 'Location', 'Location', 'Locations', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000023', 'assets', 'Asset', 'Asset', 'Assets', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000024', 'banner_assets', 'BannerAsset', 'Banner', 'Banners', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000025', 'favorites', 'Favorite', 'Favorite', 'Favorites', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000026', 'ratings', 'Rating', 'Rating', 'Ratings', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000027', 'notes', 'Note', 'Note', 'Notes', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000028', 'notifications', 'Notification', 'Message', 'Messages', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000029', 'deleted_items', 'DeletedItem', 'Deleted Item', 'Deleted Items', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000030', 'md_entities', 'MdEntity', 'Entity', 'Entities', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000031', 'md_entity_relationships', 'MdEntityRelationship', 'Relationship', 'Relationships', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000032', 'md_views', 'MdView', 'View', 'Views', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mde0000033', 'md_join_tables', 'MdJoinTable', 'Join Table', 'Join Tables', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
INSERT INTO md_views (oid, entity_table_name, view_name, created_at, updated_at, updated_by, event_oid) VALUES
('mdv0000001', 'activities', 'v_activities', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdv0000002', 'activities', 'v_activity_tracks', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdv0000003', 'activities', 'v_activity_topic_tags', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdv0000004', 'people', 'v_people', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdv0000005', 'people', 'v_people_tags', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdv0000006', 'organizations', 'v_organizations', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdv0000007', 'organizations', 'v_organization_category_tags', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
INSERT INTO md_entity_relationships (oid, parent_entity_name, parent_column_name, child_entity_name, child_column_name, created_at, updated_at, updated_by, event_oid) VALUES
('mdr0000001', 'locations', 'oid', 'activities', 'location_oid', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdr0000002', 'locations', 'oid', 'organizations', 'location_oid', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdr0000003', 'locations', 'oid', 'maps', 'location_oid', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mdr0000004', 'tracks', 'oid', 'activities', 'track_oid', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
INSERT INTO md_join_tables (join_table_name, table_one_name, table_one_key_column_name, table_one_join_column_name, table_two_name, table_two_key_column_name, table_two_join_column_name, oid, created_at, updated_at, updated_by, event_oid) VALUES
('taggings', 'activities', 'oid', 'entity_record_oid', 'tags', 'oid', 'tag_oid', 'mdj0000001', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('taggings', 'people', 'oid', 'entity_record_oid', 'tags', 'oid', 'tag_oid', 'mdj0000002', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('taggings', 'organizations', 'oid', 'entity_record_oid', 'tags', 'oid', 'tag_oid', 'mdj0000003', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('presenters', 'activities', 'oid', 'activity_oid', 'people', 'oid', 'person_oid', 'mdj0000004', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- ================================================================ the conference
-- Exactly one event. base_sync_url is overwritten by tests and the start command.
INSERT INTO events (oid, name, short_name, event_description, time_zone, start_datetime, end_datetime, base_sync_url, created_at, updated_at, updated_by, event_oid) VALUES
('swc2012evt', 'Spring Web Conference 2012', 'SWC 2012', 'Three days of talks on mobile and web development, with an exhibit hall and evening meetups.', 'UTC', '2012-05-14 08:00:00', '2012-05-16 18:00:00', 'http://localhost:8765', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- tracks
INSERT INTO tracks (oid, name, track_description, color, sequence_number, created_at, updated_at, updated_by, event_oid) VALUES
('trk0000001', 'Keynotes', 'General sessions for all attendees', '200,60,60', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('trk0000002', 'Mobile', 'Building apps for phones and tablets', '60,120,200', 2, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('trk0000003', 'Web', 'Servers, browsers and everything between', '60,160,90', 3, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- maps: one IMAGE map (floor plan, tiles bundled) and one GEO map
INSERT INTO maps (oid, name, display_name, map_type, height, width, tile_size, location_oid, image_updated_at, remote_tile_path, created_at, updated_at, updated_by, event_oid) VALUES
('mapfloor01', 'Floor Plan', 'Floor Plan', 'IMAGE', 512, 512, 256, 'locgeo0001', '2012-04-01 12:00:00', 'events/swc2012evt/map_tiles/floor1', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mapgeo0001', 'Area Map', 'Area Map', 'GEO', NULL, NULL, NULL, NULL, '2012-04-01 12:00:00', NULL, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
INSERT INTO map_settings (oid, map_oid, name, value, created_at, updated_at, updated_by, event_oid) VALUES
('mst0000001', 'mapfloor01', 'map.width', '512', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mst0000002', 'mapfloor01', 'map.height', '512', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mst0000003', 'mapfloor01', 'map.tileSideLength', '256', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mst0000004', 'mapgeo0001', 'map.coverage.center.latitude', '45.5280', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mst0000005', 'mapgeo0001', 'map.coverage.center.longitude', '-122.6635', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('mst0000006', 'mapgeo0001', 'map.minZoom', '15', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- locations: floor-plan rooms ({{x, y}, {w, h}} in zoom-0 pixels of the 512x512 plan) and
-- points on the area map (is_persisted 1 = always shown there)
INSERT INTO locations (oid, map_oid, name, location_description, map_name, location_type, coordinates, color, is_persisted, created_at, updated_at, updated_by, event_oid, main_sponsor, latitude, longitude, phone, address, city, state, zipcode, url) VALUES
('locflr0001', 'mapfloor01', 'Hall A', 'Main hall, keynotes and coffee', 'Floor Plan', 'FACILITY', '{{32, 32}, {224, 192}}', '200,60,60', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
('locflr0002', 'mapfloor01', 'Room 101', 'Breakout room', 'Floor Plan', 'FACILITY', '{{288, 32}, {192, 192}}', '60,120,200', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
('locflr0003', 'mapfloor01', 'Booth 1', 'Exhibit booth', 'Floor Plan', 'BOOTH', '{{64, 320}, {96, 96}}', '230,170,40', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', 'Northwind Systems', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
('locflr0004', 'mapfloor01', 'Registration', 'Badges and information', 'Floor Plan', 'FACILITY', '{{288, 320}, {160, 128}}', '120,120,120', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
('locgeo0001', 'mapgeo0001', 'Convention Center', 'Conference venue', 'Area Map', 'FACILITY', NULL, NULL, 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL, 45.5289, -122.6625, '503-555-0100', '777 Example Blvd', 'Portland', 'OR', '97232', 'http://swc2012.example/venue'),
('locgeo0002', 'mapgeo0001', 'Cafe Uno', 'Coffee and sandwiches', 'Area Map', 'RESTAURANT', NULL, NULL, 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL, 45.5275, -122.664, '503-555-0101', '12 Example St', 'Portland', 'OR', '97232', NULL),
('locgeo0003', 'mapgeo0001', 'Garage East', 'Public parking', 'Area Map', 'PARKING', NULL, NULL, 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL, 45.5298, -122.6601, NULL, '40 Example Ave', 'Portland', 'OR', '97232', NULL),
('locgeo0004', 'mapgeo0001', 'Riverside Hotel', 'Conference hotel', 'Area Map', 'ACCOMMODATION', NULL, NULL, 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL, 45.5262, -122.667, '503-555-0102', '1 River Rd', 'Portland', 'OR', '97232', 'http://riverside-hotel.example/');

-- organizations (one sponsor)
INSERT INTO organizations (oid, organization_name, street_one, city, state, zipcode, country, phone_work, phone_other_type, email_one, website, twitter_name, org_description, hall_location, booth, location_name, location_oid, is_sponsor, category_name, asset_file_name, created_at, updated_at, updated_by, event_oid) VALUES
('org0000001', 'Northwind Systems', '100 Harbor Way', 'Portland', 'OR', '97201', 'USA', '503-555-0110', 'locflr0002', 'hello@northwind.example', 'http://northwind.example/', 'northwind', 'Northwind Systems builds sync services for mobile apps. Visit us at booth 1 and in our meeting room.', 'Exhibit Level', '1', 'Booth 1', 'locflr0003', 1, 'Platinum Sponsor', 'events/swc2012evt/images/assets/northwind_logo.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('org0000002', 'Acme Coffee Co', NULL, 'Seattle', 'WA', NULL, 'USA', NULL, NULL, 'beans@acme-coffee.example', 'http://acme-coffee.example/', NULL, 'The coffee stand in Hall A, open all day.', 'Hall A', 'Hall A', 'Hall A', 'locflr0001', 0, 'Food and Drink', NULL, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('org0000003', 'Blue Lantern Press', NULL, 'Boise', 'ID', NULL, 'USA', NULL, NULL, NULL, 'http://bluelantern.example/', 'bluelantern', 'Books and magazines about building for the web.', NULL, NULL, NULL, NULL, 0, 'Publisher', NULL, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- people (the speakers) and who presents what
INSERT INTO people (oid, first_name, last_name, title, organization_name, bio, city, state, country, email_one, website, twitter_name, created_at, updated_at, updated_by, event_oid, phone_work) VALUES
('per0000001', 'Ada', 'Brooks', 'Chief Technology Officer', 'Northwind Systems', 'Ada has built sync engines for ten years.', 'Portland', 'OR', 'USA', 'ada@northwind.example', 'http://northwind.example/ada', 'adabrooks', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL),
('per0000002', 'Carl', 'Diaz', 'Mobile Lead', 'Acme Coffee Co', 'Carl ships the Acme ordering app on three platforms.', 'Seattle', 'WA', 'USA', 'carl@acme-coffee.example', NULL, 'carldiaz', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL),
('per0000003', 'Erin', 'Fox', 'Editor', 'Blue Lantern Press', 'Erin edits the Small Screens quarterly.', 'Boise', 'ID', 'USA', 'erin@bluelantern.example', NULL, NULL, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', NULL),
('per0000004', 'Gus', 'Hale', 'Web Developer', 'Northwind Systems', 'Gus measures everything twice and ships once.', 'Portland', 'OR', 'USA', 'gus@northwind.example', NULL, NULL, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt', '503-555-0111');
-- activities (event-local times)
INSERT INTO activities (oid, name, activity_description, summary, location_oid, start_datetime, end_datetime, is_all_day, track_oid, speaker_name, related_activity_one, location_name, created_at, updated_at, updated_by, event_oid) VALUES
('act0000001', 'Opening Keynote', 'Where mobile and web meet in 2012.', 'Welcome and opening talk', 'locflr0001', '2012-05-14 09:00:00', '2012-05-14 10:00:00', 0, 'trk0000001', 'Ada Brooks', 'Closing Keynote', 'Hall A', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('act0000002', 'Offline-first Mobile Apps', 'Keeping an app useful without a network.', 'Sync, caches and conflicts', 'locflr0002', '2012-05-14 10:30:00', '2012-05-14 11:30:00', 0, 'trk0000002', 'Carl Diaz', NULL, 'Room 101', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('act0000003', 'Web Performance Basics', 'Measure first, then make pages fast.', 'Timing, caching and compression', 'locflr0002', '2012-05-14 13:00:00', '2012-05-14 14:00:00', 0, 'trk0000003', 'Gus Hale', NULL, 'Room 101', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('act0000004', 'Publishing for Small Screens', 'Layouts and type that work on phones.', 'A panel on mobile reading', 'locflr0002', '2012-05-15 10:00:00', '2012-05-15 11:00:00', 0, 'trk0000002', 'Erin Fox', NULL, 'Room 101', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('act0000005', 'Closing Keynote', 'What we learned and what comes next.', 'Closing talk', 'locflr0001', '2012-05-16 16:00:00', '2012-05-16 17:00:00', 0, 'trk0000001', 'Erin Fox', 'Opening Keynote', 'Hall A', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('act0000006', 'Registration Open', 'Pick up your badge at the registration desk.', 'Badges and information', 'locflr0004', '2012-05-14 08:00:00', '2012-05-14 18:00:00', 1, NULL, NULL, NULL, 'Registration', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
INSERT INTO presenters (oid, person_oid, activity_oid, role, created_at, updated_at, updated_by, event_oid) VALUES
('pre0000001', 'per0000001', 'act0000001', 'Speaker', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('pre0000002', 'per0000002', 'act0000002', 'Speaker', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('pre0000003', 'per0000004', 'act0000003', 'Speaker', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('pre0000004', 'per0000003', 'act0000004', 'Speaker', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('pre0000005', 'per0000002', 'act0000004', 'Moderator', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('pre0000006', 'per0000003', 'act0000005', 'Speaker', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- attendees (no contacts: those are the user's own, kept across upgrades)
INSERT INTO attendees (oid, display_name, organization_name, city, state, created_at, updated_at, updated_by, event_oid) VALUES
('att0000001', 'Hana Ito', 'Northwind Systems', 'Portland', 'OR', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('att0000002', 'Ivan Jones', 'Acme Coffee Co', 'Seattle', 'WA', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('att0000003', 'Kim Lee', 'Blue Lantern Press', 'Boise', 'ID', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- tags and taggings
INSERT INTO tags (oid, name, tag_type, created_at, updated_at, updated_by, event_oid) VALUES
('tag0000001', 'Offline', 'TOPIC', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tag0000002', 'Performance', 'TOPIC', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tag0000003', 'Design', 'TOPIC', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tag0000004', 'Mobile', 'EXPERTISE', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tag0000005', 'Web', 'EXPERTISE', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tag0000006', 'Sponsor', 'CATEGORY', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tag0000007', 'Exhibitor', 'CATEGORY', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
INSERT INTO taggings (oid, entity_table_name, entity_record_oid, tag_oid, created_at, updated_at, updated_by, event_oid) VALUES
('tgg0000001', 'activities', 'act0000002', 'tag0000001', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000002', 'activities', 'act0000003', 'tag0000002', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000003', 'activities', 'act0000004', 'tag0000003', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000004', 'activities', 'act0000004', 'tag0000001', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000005', 'people', 'per0000002', 'tag0000004', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000006', 'people', 'per0000003', 'tag0000004', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000007', 'people', 'per0000001', 'tag0000005', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000008', 'people', 'per0000004', 'tag0000005', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000009', 'organizations', 'org0000001', 'tag0000006', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000010', 'organizations', 'org0000001', 'tag0000007', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('tgg0000011', 'organizations', 'org0000002', 'tag0000007', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- assets (placeholder images; IMAGE_DETAIL files come as .320x480. .480x480. and .original. variants)
INSERT INTO assets (oid, entity_table_name, entity_record_oid, name, asset_type, caption, asset_file_name, created_at, updated_at, updated_by, event_oid) VALUES
('ast0000001', 'organizations', 'org0000001', 'Northwind logo', 'IMAGE_MAIN', 'Northwind Systems', 'events/swc2012evt/images/assets/northwind_logo.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ast0000002', 'organizations', 'org0000001', 'Northwind booth', 'IMAGE_DETAIL', 'Booth 1 on the exhibit level', 'events/swc2012evt/images/assets/northwind_booth.480x480.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ast0000003', 'events', 'swc2012evt', 'Hall A', 'IMAGE_DETAIL', 'Hall A before the keynote', 'events/swc2012evt/images/gallery/hall_a.480x480.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ast0000004', 'events', 'swc2012evt', 'Registration', 'IMAGE_DETAIL', 'The registration desk', 'events/swc2012evt/images/gallery/registration.480x480.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ast0000005', 'people', 'per0000001', 'Ada Brooks', 'IMAGE_MAIN', 'Ada Brooks', 'events/swc2012evt/images/assets/ada_brooks.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ast0000006', 'activities', 'act0000001', 'Opening Keynote', 'IMAGE_MAIN', 'Opening Keynote', 'events/swc2012evt/images/assets/opening_keynote.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ast0000007', 'activities', 'act0000001', 'Keynote slides', 'DOCUMENT', 'Opening Keynote slides', 'events/swc2012evt/documents/opening_keynote.pdf', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
-- banners (the app shows the .original. variant of the file named here)
INSERT INTO banner_assets (oid, entity_table_name, entity_record_oid, name, asset_type, caption, asset_file_name, url, created_at, updated_at, updated_by, event_oid) VALUES
('ban0000001', 'organizations', 'org0000001', 'Northwind banner', 'IMAGE_BANNER', 'Visit Northwind at booth 1', 'events/swc2012evt/images/banners/northwind_banner.320x480.png', 'nx://webDetail/?tableName=organizations&oid=org0000001', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ban0000002', 'activities', 'act0000005', 'Closing keynote banner', 'IMAGE_BANNER', 'Closing Keynote, Wednesday 4 PM', 'events/swc2012evt/images/banners/closing_keynote_banner.320x480.png', NULL, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- full-text search
INSERT INTO full_text_search (entity_table_name, entity_record_oid, title, content) VALUES
('people', 'per0000001', 'Brooks, Ada', 'Ada Brooks Chief Technology Officer Northwind Systems Ada has built sync engines for ten years.'),
('people', 'per0000002', 'Diaz, Carl', 'Carl Diaz Mobile Lead Acme Coffee Co Carl ships the Acme ordering app on three platforms.'),
('people', 'per0000003', 'Fox, Erin', 'Erin Fox Editor Blue Lantern Press Erin edits the Small Screens quarterly.'),
('people', 'per0000004', 'Hale, Gus', 'Gus Hale Web Developer Northwind Systems Gus measures everything twice and ships once.'),
('organizations', 'org0000001', 'Northwind Systems', 'Northwind Systems Platinum Sponsor Northwind Systems builds sync services for mobile apps. Visit us at booth 1 and in our meeting room.'),
('organizations', 'org0000002', 'Acme Coffee Co', 'Acme Coffee Co Food and Drink The coffee stand in Hall A, open all day.'),
('organizations', 'org0000003', 'Blue Lantern Press', 'Blue Lantern Press Publisher Books and magazines about building for the web.'),
('activities', 'act0000001', 'Opening Keynote', 'Opening Keynote Welcome and opening talk Where mobile and web meet in 2012. Ada Brooks Hall A'),
('activities', 'act0000002', 'Offline-first Mobile Apps', 'Offline-first Mobile Apps Sync, caches and conflicts Keeping an app useful without a network. Carl Diaz Room 101'),
('activities', 'act0000003', 'Web Performance Basics', 'Web Performance Basics Timing, caching and compression Measure first, then make pages fast. Gus Hale Room 101'),
('activities', 'act0000004', 'Publishing for Small Screens', 'Publishing for Small Screens A panel on mobile reading Layouts and type that work on phones. Erin Fox Room 101'),
('activities', 'act0000005', 'Closing Keynote', 'Closing Keynote Closing talk What we learned and what comes next. Erin Fox Hall A'),
('activities', 'act0000006', 'Registration Open', 'Registration Open Badges and information Pick up your badge at the registration desk. Registration');

-- ================================================================ navigation
-- custom list 'info'; its _INLINE_ row merges in the sponsors list of its url
INSERT INTO custom_list_items (oid, list_name, list_item_name, url, sort_index, platform, created_at, updated_at, updated_by, event_oid) VALUES
('cli0000001', 'info', 'Venue', 'nx://webDetailStatic/?templatePath=events/swc2012evt/templates/html/venue.html', 1, 'android', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('cli0000002', 'info', 'About this app', 'nx://webDetailStatic/?templatePath=events/swc2012evt/templates/html/about_view.html', 2, 'android', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('cli0000003', 'info', 'Call the help desk', 'tel:+15035550100', 3, 'android', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('cli0000004', 'info', 'Conference website', 'http://swc2012.example/', 4, 'android', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('cli0000005', 'info', 'Saved contacts', 'nx://list/?tableName=contacts&title=Contacts&displayTitleFieldName=display_name&displaySubtitleFieldName=organization_name', 5, 'android', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('cli0000006', 'info', '_INLINE_', 'nx://list/?tableName=v_organizations&displayTitleFieldName=organization_name&displaySubtitleFieldName=booth&filterRule=DISCRETE_VALUE&filterFieldName=is_sponsor&filterFieldValue=1', 6, 'android', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- multilevel list 'tracks': level 1 lists the tracks that have sessions, level 2 the sessions of the
-- tapped track (bound by track_oid), sectioned by day; a level-2 tap opens the session detail.
INSERT INTO list_templates (oid, list_name, list_level, javascript_template, bind_variables, created_at, updated_at, updated_by, event_oid) VALUES
('ltp0000001', 'tracks', 1, 'return queryCursor({title: "Tracks"}, "tracks", {whereExistsIn: ["activities"], orderBy: ["sequence_number"]}, function(row, item) { item.title = row.name; item.subtitle = row.track_description; item.track_oid = row.oid; });', NULL, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('ltp0000002', 'tracks', 2, 'return queryCursor({title: "Sessions", cellFavoriting: "1"}, "v_activities", {whereEqualsAlpha: {track_oid: params.track_oid}, includeExtraColumns: ["DATE(start_datetime) AS activity_day"], orderBy: ["start_datetime"]}, function(row, item) { item.title = row.name; item.subtitle = row.location_name; item.sectionTitle = row.activity_day; item.favorite = row.favorite_oid ? row.favorite_oid : ""; });', 'track_oid', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- the home screen, in sequence order; every nx:// host UrlMap maps is reached from here
INSERT INTO launch_items (oid, name, display_name, url, sequence_number, asset_file_name, created_at, updated_at, updated_by, event_oid) VALUES
('lau0000001', 'sessions', 'Sessions', 'nx://list/?tableName=v_activities&title=Sessions&displayTitleFieldName=name&displaySubtitleFieldName=location_name&sectionRule=DATETIME&sectionFieldName=start_datetime&sectionRuleDatePattern=EEEE+MMM+d&cellFavoriting=1', 1, 'events/swc2012evt/images/launch_items/sessions.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000002', 'days', 'By Day', 'nx://list/?tableName=activities&title=By+Day&groupRule=GROUPED_BY_FILTER&filterRule=DATETIME&filterFieldName=start_datetime&filterRuleDatePattern=yyyy-MM-dd&groupRuleDatePattern=EEEE+MMM+d&sectionRule=DATETIME&sectionFieldName=start_datetime&sectionRuleDatePattern=h:mm+a&displayTitleFieldName=name&displaySubtitleFieldName=location_name', 2, 'events/swc2012evt/images/launch_items/days.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000003', 'tracks', 'Tracks', 'nx://multilevelList/?listName=tracks&listLevel=1', 3, 'events/swc2012evt/images/launch_items/tracks.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000004', 'whatson', 'On Now', 'nx://whatsOn', 4, 'events/swc2012evt/images/launch_items/whatson.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000005', 'speakers', 'Speakers', 'nx://listWithSearch/?tableName=v_people&title=Speakers&sectionRule=COLUMN_VALUE_FIRST_LETTER&sectionFieldName=last_name&displayTitleFieldName=person_last_first_name&displaySubtitleFieldName=title&cellFavoriting=1', 5, 'events/swc2012evt/images/launch_items/speakers.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000006', 'exhibitors', 'Exhibitors', 'nx://list/?tableName=v_organizations&title=Exhibitors&sectionRule=COLUMN_VALUE_FIRST_LETTER&sectionFieldName=organization_name&displayTitleFieldName=organization_name&displaySubtitleFieldName=category_name&cellFavoriting=1', 6, 'events/swc2012evt/images/launch_items/exhibitors.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000007', 'attendees', 'Attendees', 'nx://listWithSearchSelection/?tableName=attendees&title=Attendees&sectionRule=COLUMN_VALUE_FIRST_LETTER&sectionFieldName=display_name&displayTitleFieldName=display_name&displaySubtitleFieldName=organization_name&registrationRequested=1', 7, 'events/swc2012evt/images/launch_items/attendees.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000008', 'favorites', 'Favorites', 'nx://list/?tableName=v_activities&title=Favorites&filterRule=FAVORITES&displayTitleFieldName=name&displaySubtitleFieldName=start_datetime&cellFavoriting=1', 8, 'events/swc2012evt/images/launch_items/favorites.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000009', 'search', 'Search', 'nx://fullTextSearch', 9, 'events/swc2012evt/images/launch_items/search.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000010', 'venuemap', 'Venue Map', 'nx://map/?oid=mapfloor01', 10, 'events/swc2012evt/images/launch_items/venuemap.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000011', 'floorplan', 'Floor Plan', 'nx://imageMap/?mapOid=mapfloor01', 11, 'events/swc2012evt/images/launch_items/floorplan.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000012', 'areamap', 'Area Map', 'nx://geoMap/?mapOid=mapgeo0001', 12, 'events/swc2012evt/images/launch_items/areamap.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000013', 'hotel', 'Hotel', 'nx://mapToMappable/?tableName=locations&oid=locgeo0004', 13, 'events/swc2012evt/images/launch_items/hotel.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000014', 'schedule', 'Schedule', 'nx://schedule', 14, 'events/swc2012evt/images/launch_items/schedule.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000015', 'photos', 'Photos', 'nx://imageGallery/?tableName=events&oid=swc2012evt', 15, 'events/swc2012evt/images/launch_items/photos.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000016', 'sponsor', 'Sponsor', 'nx://webDetail/?tableName=organizations&oid=org0000001', 16, 'events/swc2012evt/images/launch_items/sponsor.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000017', 'info', 'Info', 'nx://customList/?listName=info&title=Info', 17, 'events/swc2012evt/images/launch_items/info.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000018', 'about', 'About', 'nx://webDetailStatic/?templatePath=events/swc2012evt/templates/html/about_view.html', 18, 'events/swc2012evt/images/launch_items/about.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000019', 'venue', 'Venue', 'nx://webDetailStatic/?templatePath=events/swc2012evt/templates/html/venue.html', 19, 'events/swc2012evt/images/launch_items/venue.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000020', 'tweet', 'Tweet', 'nx://tweet/?TWITTER=Hello+from+', 20, 'events/swc2012evt/images/launch_items/tweet.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000021', 'qrscan', 'Scan', 'nx://qrScan', 21, 'events/swc2012evt/images/launch_items/qrscan.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000022', 'mycard', 'My Card', 'nx://editUsersContact', 22, 'events/swc2012evt/images/launch_items/mycard.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000023', 'messages', 'Messages', 'nx://messageCenter', 23, 'events/swc2012evt/images/launch_items/messages.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000024', 'feedback', 'Feedback', 'nx://sendEmail/?recipient=feedback@swc2012.example&subject=SWC+2012+feedback&messageBody=Tell+us+what+you+think.', 24, 'events/swc2012evt/images/launch_items/feedback.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000025', 'export', 'Export', 'nx://csvExport/?tableName=people&subject=SWC+2012+speakers&messageBody=The+speaker+list+is+attached.', 25, 'events/swc2012evt/images/launch_items/export.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('lau0000026', 'helpdesk', 'Help Desk', 'tel:+15035550100', 26, 'events/swc2012evt/images/launch_items/helpdesk.png', '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');

-- ================================================================ app settings
-- No appVersion (startup writes it), no eventPassword (tests set it), no enablePushNotifs (the
-- push prompt asks). lastDownSyncDateUTC is the GMT time of this snapshot.
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting, created_at, updated_at, updated_by, event_oid) VALUES
('aps0000001', 'favoritesEnabled', '1', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000002', 'ratingsEnabled', '1', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000003', 'homeNotificationFeedEnabled', '1', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000004', 'defaultTwitterQuery', '#swc2012', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000005', 'defaultTwitterUser', 'swc2012', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000006', 'eventHashtag', '#swc2012', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000007', 'whatsOnNowInterval', '60', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000008', 'locationMarkerColors', '{"FACILITY":{"color":"200,60,60"},"RESTAURANT":{"color":"230,120,30"},"PARKING":{"color":"60,90,200"},"ACCOMMODATION":{"color":"140,60,170"},"BOOTH":{"color":"230,170,40"},"default":"128,128,128"}', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000009', 'eventUnlockText', 'Enter the event password printed on your badge.', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000010', 'tellYourFriendsEmailMessage', 'I am using the SWC 2012 app to find sessions, speakers and exhibitors.', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000011', 'fullTextSearchColorActivity', '225,235,250', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000012', 'fullTextSearchColorPeople', '230,245,225', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000013', 'fullTextSearchColorOrganization', '250,240,220', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000014', 'userDataTables', 'favorites,contacts,ratings,notes,app_settings,users', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000015', 'lastDownSyncDateUTC', '2012-04-01 12:00:00', 0, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt'),
('aps0000016', 'currentLocale', 'en_US', 1, '2012-04-01 12:00:00', '2012-04-01 12:00:00', 'S', 'swc2012evt');
