/*
 * Builds seven controllers from the application context and a task executor and coordinates them
 * under one lock. Method a reports whether a work id is free of every controller's constraint.
 * Method b hands a new set of work specs to all controllers. Method c clears the controllers'
 * tracked ids.
 */
package solmetor;

import android.content.Context;

import c5.e_2;
import c5.f;
import c5.g_2;

import f5.p_2;

import w4.h_2;

public final class SolmeTorTracker implements c5.c_2.a_2 {
    public static final String d = h_2.e("SolmeTorTracker");
    public final c_2 a;
    /**
     * The array order sets the order in which a checks the controllers.
     */
    public final c5.c_2<?>[] b;
    public final Object c;

    public SolmeTorTracker(Context context, i5.a_2 taskExecutor, c_2 callback) {
        Context applicationContext = context.getApplicationContext();
        this.a = callback;
        this.b = new c5.c_2[]{
                new c5.a_2(applicationContext, taskExecutor),
                new c5.b_2(applicationContext, taskExecutor),
                new c5.h_2(applicationContext, taskExecutor),
                new c5.d_2(applicationContext, taskExecutor),
                new g_2(applicationContext, taskExecutor),
                new f(applicationContext, taskExecutor),
                new e_2(applicationContext, taskExecutor)
        };
        // All three methods hold this lock, so checks, updates and clears never interleave.
        this.c = new Object();
    }

    // Returns false as soon as one controller constrains the given work.
    public final boolean a(String workSpecId) {
        synchronized (this.c) {
            for (c5.c_2 controller : this.b) {
                Object currentValue = controller.b;
                // The null check comes first so c is never called with a null value. Only a
                // controller whose a holds the id can block it.
                if (currentValue != null && controller.c(currentValue) && controller.a.contains(workSpecId)) {
                    h_2.c().a(d, String.format("Work %s constrained by %s", workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    public final void b(Iterable<p_2> workSpecs) {
        synchronized (this.c) {
            for (c5.c_2 controller : this.b) {
                // The first pass detaches every controller whose d is set, calling e with null.
                if (controller.d != null) {
                    controller.d = null;
                    controller.e(null, controller.b);
                }
            }
            for (c5.c_2<?> controller : this.b) {
                // Every controller receives the new specs while none of them has this tracker as
                // d.
                controller.d(workSpecs);
            }
            for (c5.c_2 controller : this.b) {
                // Reattaching happens only after all controllers are updated, and only where d is
                // not already this tracker.
                if (controller.d != this) {
                    controller.d = this;
                    controller.e(this, controller.b);
                }
            }
        }
    }

    public final void c() {
        synchronized (this.c) {
            for (c5.c_2<?> constraintController : this.b) {
                // Only non-empty controllers are cleared and passed to their c's b method.
                if (!constraintController.a.isEmpty()) {
                    constraintController.a.clear();
                    constraintController.c.b(constraintController);
                }
            }
        }
    }
}
