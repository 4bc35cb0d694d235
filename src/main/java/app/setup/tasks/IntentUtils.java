/*
 * Returns the Intent carried in another Intent's android.intent.extra.INTENT extra, or null when
 * that extra is absent.
 */
package app.setup.tasks;

import android.content.Intent;

public abstract class IntentUtils {
    public static Intent getEmbeddedIntent(Intent intent) {
        return intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
    }
}
