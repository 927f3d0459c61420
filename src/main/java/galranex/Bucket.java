/*
 * Immutable value describing one bucket: a name, its lower and upper bounds, a percent and a
 * count. Equality covers all five fields, and toString is built through ObjectHelper.
 */
package galranex;

import java.util.Arrays;

import common.ObjectHelper;

public final class Bucket {

    public final String name;
    public final double minBound;
    public final double maxBound;
    public final double percent;
    public final int count;

    public Bucket(String name, double minBound, double maxBound, double percent, int count) {
        this.name = name;
        this.minBound = minBound;
        this.maxBound = maxBound;
        this.percent = percent;
        this.count = count;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Bucket)) {
            return false;
        }

        Bucket other = (Bucket) obj;

        // Bounds and count are compared with ==, while percent uses Double.compare, so two NaN
        // percents count as equal and percents of 0.0 and -0.0 do not.
        return ObjectHelper.equal(this.name, other.name) && this.maxBound == other.maxBound
                && this.minBound == other.minBound && this.count == other.count && Double.compare(this.percent, other.percent) == 0;
    }

    @Override
    public final int hashCode() {
        // The fields are boxed into an array so that Arrays.hashCode combines all five.
        return Arrays.hashCode(new Object[]{this.name, this.maxBound, this.minBound, this.percent, count});
    }

    @Override
    public final String toString() {
        ObjectHelper.DescriptionBuilder builder = new ObjectHelper.DescriptionBuilder(this);
        builder.add("name", name);
        builder.add("minBound", minBound);
        builder.add("maxBound", maxBound);
        builder.add("percent", percent);
        builder.add("count", count);
        return builder.toString();
    }
}
