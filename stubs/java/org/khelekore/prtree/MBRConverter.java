// Stand-in for the PR-tree library's bounds converter, which no registry serves: tells the tree
// the minimum bounding rectangle of an item.
package org.khelekore.prtree;

public interface MBRConverter<T> {

    double getMinX(T t);

    double getMinY(T t);

    double getMaxX(T t);

    double getMaxY(T t);
}
