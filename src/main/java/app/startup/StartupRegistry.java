/*
 * Discovers startup components listed in a metadata bundle and creates each one once, dependencies
 * first, caching every result by class. getInstance returns a process-wide instance.
 * discoverComponents fills discoveredClasses and calls initializeComponent for each, which
 * recurses into dependencies while a shared set of classes being initialized detects cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.quarelia.filex.R;

import app.tracing.TraceSupport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StartupRegistry {
   public static volatile StartupRegistry instance;
   public static final Object lock = new Object();
   public final Context appContext;
   public final HashSet discoveredClasses;
   public final HashMap initializedComponents;

   public StartupRegistry(Context context) {
      // Keeps only the application context, so the process-long registry holds no activity.
      this.appContext = context.getApplicationContext();
      this.discoveredClasses = new HashSet<>();
      this.initializedComponents = new HashMap<>();
   }

   /**
    * Double-checked locking on the volatile field creates one instance; the context argument
    * matters only on the first call.
    */
   public static StartupRegistry getInstance(Context context) {
      if (instance == null) {
         synchronized(lock) {
            if (instance == null) {
               instance = new StartupRegistry(context);
            }
         }
      }

      return instance;
   }

   public final void discoverComponents(Bundle metadata) {
      // A metadata key counts as a component only when its value equals this string resource and
      // its class implements StartupComponent. Other keys are ignored, and a class that cannot be
      // found becomes a StartupException.
      String startupValue = this.appContext.getString(R.string.androidx_startup);
      if (metadata != null) {
         try {
            HashSet initializing = new HashSet<>();

            for (String key : metadata.keySet()) {
               if (startupValue.equals(metadata.getString(key, null))) {
                  Class<?> component = Class.forName(key);
                  if (StartupComponent.class.isAssignableFrom(component)) {
                     this.discoveredClasses.add(component);
                  }
               }
            }

            for (Class component : (HashSet<Class>) this.discoveredClasses) {
               this.initializeComponent(component, initializing);
            }
         } catch (ClassNotFoundException e) {
            throw new StartupException(e);
         }
      }

   }

   /**
    * Returns the cached result when there is one. Otherwise it creates the component, initializes
    * each uncached dependency first, then calls create and caches the result; the lock is
    * reentrant, so the recursive calls for dependencies can enter it again. A cycle, such as A
    * needs B and B needs A, reaches A again while A is in initializing and throws
    * IllegalStateException, which the enclosing calls wrap in StartupException.
    */
   public final <T> T initializeComponent(Class<? extends StartupComponent<?>> component, Set<Class<?>> initializing) {
      boolean tracing = TraceSupport.isEnabled();

      Object result;
      try {
         if (tracing) {
            Trace.beginSection(component.getSimpleName());
         }

         StringBuilder message;
         if (initializing.contains(component)) {
            message = new StringBuilder();
            message.append("Cannot initialize ");
            message.append(component.getName());
            message.append(". Cycle detected.");
            throw new IllegalStateException(message.toString());
         }

         synchronized(lock) {
         if (!this.initializedComponents.containsKey(component)) {
            initializing.add(component);

            try {
               StartupComponent<?> initializer = component.getDeclaredConstructor().newInstance();
               List dependencies = initializer.dependencies();
               if (!dependencies.isEmpty()) {
                  for (Class dependency : (List<Class>) dependencies) {
                     if (!this.initializedComponents.containsKey(dependency)) {
                        this.initializeComponent(dependency, initializing);
                     }
                  }
               }

               result = initializer.create(this.appContext);
               // Removed only after create succeeds; on failure the class stays in the set.
               initializing.remove(component);
               this.initializedComponents.put(component, result);
            } catch (Throwable e) {
               throw new StartupException(e);
            }
         } else {
            result = this.initializedComponents.get(component);
         }
         }
      } finally {
         Trace.endSection();
      }

      return (T) result;
   }
}
