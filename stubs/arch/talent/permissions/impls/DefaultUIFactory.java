// Stand-in for the runtime-permission library "arch.talent.permissions": the default UI, which tells the user why the permissions were needed.
package arch.talent.permissions.impls;

import android.content.Context;
import android.widget.Toast;

public final class DefaultUIFactory {

    public final String rationale;

    private DefaultUIFactory(String rationale) {
        this.rationale = rationale;
    }

    public static DefaultUIFactory withRationale(String rationale) {
        return new DefaultUIFactory(rationale);
    }

    /**
     * Shown on denial; a toast, so it outlives a screen that closes on the denial.
     */
    public void showRationale(Context context) {
        Toast.makeText(context.getApplicationContext(), rationale, Toast.LENGTH_LONG).show();
    }
}
