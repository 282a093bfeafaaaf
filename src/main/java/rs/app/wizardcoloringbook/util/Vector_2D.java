/*
 * Immutable integer 2D point with static add and subtract that return new instances, value
 * equality, and an ordering by y then x.
 */
package rs.app.wizardcoloringbook.util;

public class Vector_2D implements Comparable<Vector_2D>{

    public final static Vector_2D ZERO = new Vector_2D(0, 0);

    public final int x;
    public final int y;

    public Vector_2D(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Vector_2D add(Vector_2D a, Vector_2D b) {
        return new Vector_2D(a.x + b.x, a.y + b.y);
    }

    public static Vector_2D subtract(Vector_2D a, Vector_2D b) {
        return new Vector_2D(a.x - b.x, a.y - b.y);
    }

    @Override
    public int compareTo(Vector_2D o) {
        // Rows compare first: (5, 1) sorts before (0, 2), and x breaks ties.
        if (o.y != this.y) {
            return this.y - o.y;
        }
        return this.x - o.x;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Vector_2D)) {
            return false;
        }
        Vector_2D that = (Vector_2D) other;
        return this.x == that.x &&
                this.y == that.y;
    }

    @Override
    public int hashCode() {
        // Equal vectors give equal hashes, e.g. (2, 3) gives 61.
        return x * 29 + y;
    }

    public double norm() {
        // Euclidean length: (3, 4) gives 5.0.
        return Math.sqrt(x * x + y * y);
    }
}
