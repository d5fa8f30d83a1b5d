/*
 * Gathers instance factories and resolves them at most once. The first get calls every pending
 * factory in order under the lock, stores the results in values and clears pending, and later
 * calls return that same list. Because values is volatile, a thread that sees it set also sees the
 * finished list.
 */
package components;

import java.util.ArrayList;
import java.util.List;
import providers.InstanceFactory;

// Java, because its caller reads values twice and Kotlin would not smart-cast a mutable field.
public class Collector {
    public volatile List<Object> values;
    public final List<InstanceFactory> pending = new ArrayList<>();

    public synchronized List<Object> get() {
        if (values == null) {
            List<Object> resolved = new ArrayList<>();
            // If a factory throws, values stays null and pending is kept, so the next get calls
            // all of them again.
            for (InstanceFactory supplier : pending) resolved.add(supplier.get());
            pending.clear();
            values = resolved;
        }
        return values;
    }
}
