/*
 * Orders PriorityCues.Prioritized entries by priority, highest first, so priority 5 sorts before 2
 * and equal priorities compare as 0; comparing instead of subtracting avoids int overflow.
 */
package app.subtitle;

import java.util.Comparator;

public final class DescendingOrderComparator implements Comparator {
    public static final DescendingOrderComparator INSTANCE = new DescendingOrderComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        PriorityCues.Prioritized prioritized = (PriorityCues.Prioritized) obj;
        PriorityCues.Prioritized other = (PriorityCues.Prioritized) obj2;
        int otherPriority = other.priority;
        int priority = prioritized.priority;
        if (otherPriority > priority) {
            return 1;
        }
        return otherPriority < priority ? -1 : 0;
    }
}
