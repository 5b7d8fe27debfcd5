// Stand-in for the PR-tree library's query rectangle, which no registry serves.
package org.khelekore.prtree;

public class SimpleMBR {

    private final double _minX;
    private final double _minY;
    private final double _maxX;
    private final double _maxY;

    public SimpleMBR(double minX, double minY, double maxX, double maxY) {
        _minX = minX;
        _minY = minY;
        _maxX = maxX;
        _maxY = maxY;
    }

    /**
     * True when this rectangle and the given one overlap or touch (edges count).
     */
    boolean intersects(double minX, double minY, double maxX, double maxY) {
        return minX <= _maxX && maxX >= _minX && minY <= _maxY && maxY >= _minY;
    }
}
