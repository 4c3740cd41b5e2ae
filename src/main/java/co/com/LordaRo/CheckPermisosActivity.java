package co.com.LordaRo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermisosActivity extends Activity {

    String PACKAGE_NAME = "com.example.printapp";
    String[] permissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    //Variable para verificar la primer vez
    boolean primerVez = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Agregamos el layout de Splash
        setContentView(R.layout.form_splash);

    }

    //Método que sirve para preguntar si tenemos permisos cada vez que se ejecuta el activity
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again when the system permission dialog closes, so this flag limits the
        // check to the first resume of this instance. Without it the request would repeat on every
        // return to the screen.
        if(primerVez){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            }else{
                // Before Android M, permissions are granted at install, so no runtime check is
                // made and the main screen opens directly.
                Intent in = new Intent(CheckPermisosActivity.this, FormPrincipalActivity.class);
                startActivity(in);
                finish();
            }
            primerVez = false;
        }
    }


    /*
        Método que sirve para com
        probar los permisos nativos de
        Android
     */
    private boolean checkPermissions(){
        // This local array shadows the field of the same name. Changing the field does not change
        // what is checked here.
        String[] permissions = new String[]{
                Manifest.permission.BLUETOOTH,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p: permissions) {
            int result = ContextCompat.checkSelfPermission(CheckPermisosActivity.this,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }

        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 100 must match the check in onRequestPermissionsResult, or the answer
            // is ignored. This screen stays open until that answer arrives.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),100);
            return false;
        }
        Intent in = new Intent(CheckPermisosActivity.this, FormPrincipalActivity.class);
        startActivity(in);
        finish();
        return true;
    }


    /*
        El método "onRequestPermissionsResults" es llamada con un número entero que podemos definir nosotros.
        como sabemos si es para los permisos es con el parámetro "requestCode", se realiza la combrobación
        si es igual entonces se realiza todo lo relacionado a permisos, si no simplemente no se ejecuta nada.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100){
            // An interrupted request arrives with empty arrays and is treated as a denial.
            boolean denied = grantResults.length == 0;

            //Validamos si acepto o denegó los permisos
            for(int i=0;i<permissions.length;i++){
                // The first denial ends the scan and sets the flag that shows the dialog below. A
                // grant seen earlier in the loop does not outweigh it.
                if(grantResults[i]== PackageManager.PERMISSION_DENIED){
                    denied = true;
                    break;
                }else if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                    denied = false;
                }
            }
            //Avisamos al Usuario
            if(denied){
                new AlertDialog.Builder(CheckPermisosActivity.this)
                        .setTitle("Permissions Required")
                        .setMessage("Please Establish Permissions to Use the Application")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Pressing Ok asks again for whatever is still missing. The
                                    // dialog is not cancelable, so this is the only way out of it.
                                    checkPermissions();
                                }else{
                                    Intent in = new Intent(CheckPermisosActivity.this, FormPrincipalActivity.class);
                                    startActivity(in);
                                    finish();
                                }
                            }
                        })
                        .show();
            }

            //Si aceptó ejecuta la actividad principal de la app
            int counter = 0;
            for(int result: grantResults){
                if(result==PackageManager.PERMISSION_GRANTED){
                    counter++;
                }
            }
            if(grantResults.length > 0 && counter == permissions.length){
                Intent in = new Intent(CheckPermisosActivity.this, FormPrincipalActivity.class);
                startActivity(in);
                finish();
            }
        }
    }

    //Método para obtener lsit de permisos de un paquete específico
    protected String[] getPermissionsByPackageName() {
        Context context = getApplicationContext();
        PackageInfo pInfo = null;
        String packageName = context.getPackageName();
        StringBuilder txtPermissions= new StringBuilder();
        int c = 1;
        String[] arrayPermissions=null;
        try {
            pInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            arrayPermissions = new String[pInfo.requestedPermissions.length];
            for(int i=0; i < pInfo.requestedPermissions.length; i++){
                // Slots for permissions that are not granted stay null, so the indices still line
                // up with requestedPermissions. If the package lookup throws, the method returns
                // null.
                if((pInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0){
                    String txt =pInfo.requestedPermissions[i];
                    txtPermissions.append( c + ". " + txt +"\n");
                    c++;
                    arrayPermissions[i]=txt;
                }
            }
            return arrayPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayPermissions;
    }

    public static List<PermissionInfo> getAllPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PermissionInfo> permissions = new ArrayList<>();
        List<PermissionGroupInfo> groups = pm.getAllPermissionGroups(0);
        // add null for permissions that don't have a group
        groups.add(null);
        for (PermissionGroupInfo pgi : groups) {
            try {
                permissions.addAll(pm.queryPermissionsByGroup(pgi == null ? null : pgi.name, 0));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return permissions;
    }
}
