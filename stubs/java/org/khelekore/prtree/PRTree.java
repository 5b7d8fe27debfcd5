// Stand-in for the PR-tree spatial index, which no registry serves: the same load/find calls,
// answered by a linear scan over the loaded items.
package org.khelekore.prtree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PRTree<T> {

    private final MBRConverter<T> _converter;
    private final List<T> _items = new ArrayList<T>();

    /**
     * branchFactor shapes a real tree; a linear scan has no use for it.
     */
    public PRTree(MBRConverter<T> converter, int branchFactor) {
        _converter = converter;
    }

    public void load(Collection<? extends T> items) {
        _items.clear();
        _items.addAll(items);
    }

    /**
     * Appends to resultNodes every loaded item whose bounds intersect query, edges included.
     */
    public void find(SimpleMBR query, List<T> resultNodes) {
        for (T item : _items) {
            if (query.intersects(_converter.getMinX(item), _converter.getMinY(item),
                    _converter.getMaxX(item), _converter.getMaxY(item))) {
                resultNodes.add(item);
            }
        }
    }
}
