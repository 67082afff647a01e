// Stand-in for the Android support annotation Nullable as repackaged by the Enhance framework.
package fgl.android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
