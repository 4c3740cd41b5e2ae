package co.com.LordaRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckPermisosActivityTest {

    private static final String[] ASKED = {Manifest.permission.BLUETOOTH,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** The request that the activity started: the permissions it asks for, and its code. */
    private static ShadowActivity.PermissionsRequest asked(CheckPermisosActivity activity) {
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void allAllowedOpensTheMainScreenAndFinishes() {
        CheckPermisosActivity activity = Robolectric.setupActivity(CheckPermisosActivity.class);
        assertEquals(100, asked(activity).requestCode);
        assertArrayEquals(ASKED, asked(activity).requestedPermissions);
        Start.answer(activity, GRANTED, GRANTED, GRANTED);

        assertEquals(FormPrincipalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneDeniedShowsTheDialogWhoseOkAsksAgainForWhatIsMissing() {
        CheckPermisosActivity activity = Robolectric.setupActivity(CheckPermisosActivity.class);
        Start.answer(activity, GRANTED, DENIED, GRANTED);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked(activity).requestedPermissions);
        Start.answer(activity, GRANTED);
        assertEquals(FormPrincipalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alreadyGrantedOpensTheMainScreenAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        CheckPermisosActivity activity = Robolectric.setupActivity(CheckPermisosActivity.class);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(FormPrincipalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionListsGiveTheGrantedRequestedOnesAndThePlatformsByGroup() {
        CheckPermisosActivity activity = Robolectric.setupActivity(CheckPermisosActivity.class);
        // As the system does when it grants at install: BLUETOOTH (the first requested) is granted.
        PackageInfo installed = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        installed.requestedPermissionsFlags[0] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;

        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH, null, null, null},
                activity.getPermissionsByPackageName());

        List<PermissionInfo> all = CheckPermisosActivity.getAllPermissions(activity);
        boolean contacts = false;
        for (PermissionInfo permission : all) {
            contacts |= Manifest.permission.READ_CONTACTS.equals(permission.name)
                    && Manifest.permission_group.CONTACTS.equals(permission.group);
        }
        assertTrue(contacts);
    }
}
