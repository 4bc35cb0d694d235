/*
 * Turns a button click into one of several actions, chosen by an integer code fixed at
 * construction. The target object is cast to the type that code expects. Codes 0 to 4 treat the
 * target as a SetupActivity and call, in order, startUninstall, finish, install-or-launch,
 * startInstall or launchLauncher on it. Any other code treats the target as a ReflectiveFunction
 * and calls its retry.
 */
package app.setup.tasks;

import util.Checks;

import android.app.Activity;
import android.view.View;

import dev.mivaza.setup.SetupActivity;

public final class ClickHandler implements View.OnClickListener {
    /**
     * This code picks the branch in onClick. If the code does not match the runtime type of
     * target, the cast fails with a ClassCastException, but only when the click arrives.
     */
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.action) {
            case 0: {
                SetupActivity setupActivity = (SetupActivity) obj;
                Checks.requireNonNullParameter(setupActivity, "this$0");
                setupActivity.startUninstall();
                return;
            }
            case 1: {
                Activity activity = (SetupActivity) obj;
                Checks.requireNonNullParameter(activity, "this$0");
                activity.finish();
                return;
            }
            case 2: {
                SetupActivity setupActivity = (SetupActivity) obj;
                Checks.requireNonNullParameter(setupActivity, "this$0");
                // Code 2 decides at click time: a null getInstalledVersion starts an install, and
                // any non-null value launches instead.
                if (setupActivity.getInstalledVersion() == null) {
                    setupActivity.startInstall();
                    return;
                } else {
                    setupActivity.launchLauncher();
                    return;
                }
            }
            case 3: {
                SetupActivity setupActivity = (SetupActivity) obj;
                Checks.requireNonNullParameter(setupActivity, "this$0");
                setupActivity.startInstall();
                return;
            }
            case 4: {
                SetupActivity setupActivity = (SetupActivity) obj;
                Checks.requireNonNullParameter(setupActivity, "this$0");
                setupActivity.launchLauncher();
                return;
            }
            // Every code outside 0 to 4 comes here, so the target must be a ReflectiveFunction,
            // whose retry dispatches on its own mode.
            default: {
                ReflectiveFunction retry = (ReflectiveFunction) obj;
                Checks.requireNonNullParameter(retry, "$retry");
                retry.retry();
                return;
            }
        }
    }
}
