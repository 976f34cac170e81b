/*
 * Base activity for the Wi-Fi Direct screens. It checks runtime permissions, Wi-Fi and location
 * state, and manages a fragment back stack inside R.id.frame_layout. onCreate must run first,
 * because it sets appContext and activity, which checkPermissions, showToast and isWifiOn read.
 * checkPermissions requests missing permissions with code 190, and onRequestPermissionsResult
 * rechecks them and calls the abstract onPermissionsGranted; a successful requestLocationSettings
 * check also calls it. Fragments are tagged and back-stack-named by class name, and
 * replaceFragment, focusTopFragment and isTopFragment rely on that to find entries.
 */
package app.wifidirect.base;

import android.Manifest;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.ResultHandler;

import com.data.ultrashare.R;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class WifiDirectActivity extends FragmentActivity implements ResultHandler
{

   /**
    * Set to this activity in onCreate and null until then; checkPermissions, showToast and
    * isWifiOn read it.
    */
   public Context appContext;
    public Activity activity;
    /**
     * checkPermissions tests each of these in order and requests all missing ones together in a
     * single call.
     */
    public String[] requiredPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };

    /**
     * Computed per instance from the runtime class, so each subclass gets its own simple name.
     */
    public String tag = this.getClass().getSimpleName();

    /**
     * Returns true below API 23, or when every listed permission is granted and Wi-Fi is on.
     * Otherwise it starts a permission request with code 190, answered in
     * onRequestPermissionsResult, or shows a Wi-Fi toast, and returns false in both cases.
     */
    public boolean checkPermissions(){


        ArrayList<String > permissions=new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(appContext, requiredPermissions[i])
                   != PackageManager.PERMISSION_GRANTED ) {
                // The hook fires once per missing permission, so with three missing it is called
                // three times.
                onStateChanged();
                permissions.add(requiredPermissions[i]);
            }
        }
        if (permissions.size()>0) {
            // A presized array lets toArray fill it in place instead of allocating another one.
            String[] permissionsToCheck = new String[permissions.size()];
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(permissionsToCheck),
                    190);
            // False here means a request is pending, not denied; the outcome arrives later in
            // onRequestPermissionsResult.
            return false;
        }
        else{

            //permissions OK
            if(isWifiOn()){
                //wifi is on
                return true;

            }
            else{
                //wifi is off
                showToast("Please turn on Wi-Fi");
                return false;
            }
        }

        }
        else{
            // Before Android 6.0 (API 23) there are no runtime permissions to request.
            return true;
        }

    }


    /**
     * Adds the fragment on top in R.id.frame_layout, tagged and named by its class name; a null
     * fragment does nothing. If an entry with that name is already on the back stack, it and every
     * entry above it are popped first. Example: stack A, B, C with a new B finds B, pops B and C,
     * then adds B, giving A, B.
     */
    public void replaceFragment(Fragment fragment) {


        if (fragment != null) {
            String name=fragment.getClass().getName();

            int index = -1;
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if(backStackCount > 0){
                int i=0;
                for ( ; i < backStackCount; i++) {
                    String currentName = getSupportFragmentManager()
                            .getBackStackEntryAt(i).getName();
                    int entryIndex = getSupportFragmentManager()
                            .getBackStackEntryAt(i).getId();
                    // The first match from the bottom wins; its id, not its position, is what
                    // popBackStackImmediate takes.
                    if(currentName!=null&&currentName.equals(name)) {
                        index = entryIndex;
                        break;
                    }
                }
            }

            //remove from backstack and add to back of the stack
            if(index != -1) {
                // The pop is immediate so the removal is finished before the new transaction is
                // built.
                getSupportFragmentManager().popBackStackImmediate(index,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                onStateChanged();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout, fragment, name);
            transaction.addToBackStack(name);
            transaction.commit();
        }

    }

    /**
     * Only in TV mode: finds the top back-stack entry by name, which replaceFragment also uses as
     * the tag, and gives focus to that fragment's view.
     */
    public final void focusTopFragment(){
        if(this.isTvMode()){
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if(backStackCount > 0){
                int index= backStackCount - 1;
                String name=getSupportFragmentManager().getBackStackEntryAt(index).getName();
                Fragment fragment =
                        getSupportFragmentManager().findFragmentByTag(name);
                if(fragment!=null){
                    fragment.getView().requestFocus();
                }

            }

        }
    }


    public void showToast(String message)
    {
        // Joining with an empty string turns a null message into the text "null" before it reaches
        // makeText.
        Toast.makeText(appContext, "" + message, Toast.LENGTH_SHORT).show();
    }


    /**
     * On API 28 and later LocationManager answers directly. Earlier, location counts as on when
     * either the GPS or the network provider is enabled, and a provider whose check throws counts
     * as off.
     */
    public boolean isLocationOn(Context context){
        int apiVersion = Build.VERSION.SDK_INT;
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (apiVersion >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        else{
            boolean gps_enabled = false;
            boolean network_enabled = false;
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}


            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}

            return gps_enabled||network_enabled;
        }
    }



    /**
     * Compares class names, ignoring case, with the last fragment the manager lists, so another
     * instance of the same class also counts as top. A null fragment or an empty list gives false.
     */
    public boolean isTopFragment(@Nullable Fragment fragment) {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        return fragments != null && fragments.size() > 0 && fragment != null && fragments.get(fragments.size() - 1).getClass().getName().equalsIgnoreCase(fragment.getClass().getName());

    }


    /**
     * Pops only the top entry before replaceFragment runs; with an empty back stack it just
     * replaces.
     */
    public void popAndReplace(Fragment targetFragment){
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
        }

        replaceFragment(targetFragment);
    }


    /**
     * Called when all permissions from request 190 are granted and when the location settings
     * check succeeds; neither caller reads the returned boolean.
     */
    public  abstract  boolean onPermissionsGranted();

    /**
     * Asks Play services whether the current location settings meet a high-accuracy request.
     * Success calls onPermissionsGranted. A resolvable failure opens the system dialog with
     * request code 999, whose result goes to the given activity's onActivityResult.
     */
    public void requestLocationSettings(final Activity activity) {
        LocationRequest locationRequest = new LocationRequest();
        // 60 * 1000 ms is one minute; the fastest interval below, 15 * 1000 ms, is 15 seconds.
        locationRequest.setInterval(60 * 1000);
        locationRequest.setFastestInterval(15 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests=new ArrayList<>();
        locationRequests.add(locationRequest);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        //Everything that is needed to access the location services.
        SettingsClient client = LocationServices.getSettingsClient(activity);

        Task<LocationSettingsResponse> task =
                client.checkLocationSettings(settingsRequest);
        // Passing the activity ties the listener to its lifecycle, so it is removed when the
        // activity stops.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
        @Override
        public void onSuccess(LocationSettingsResponse response) {

        onPermissionsGranted();
        }
        });
        OnFailureListener failureHandler = new OnFailureListener() {
        @Override
        public void onFailure(Exception exception) {
            exception.printStackTrace();
        // Failures other than ResolvableApiException are only printed.
        if (exception instanceof ResolvableApiException) {
        // Location settings are not satisfied, but this can be fixed
        // by showing the user a dialog.
        try {
        ResolvableApiException resolvable = (ResolvableApiException) exception;
        // The resolution dialog starts, with request code 999, only when the status has one.
        resolvable.startResolutionForResult(activity, 999);

        } catch (IntentSender.SendIntentException sendEx) {
        // Ignore the error.
        }
        }
        }
        };
        task.addOnFailureListener(activity, failureHandler);



    }


    // No-op hook, called on state changes
    public void onStateChanged() {
    }

    // No-op hook, called where a message would be logged
    public void log() {
    }

    /**
     * Reads the UI mode on every call, so the result follows runtime mode changes.
     */
    public boolean isTvMode(){
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
    /**
     * Pops back to the entry whose id is 0 and keeps it, since no inclusive flag is passed, then
     * refocuses the new top in TV mode.
     */
    public void resetBackStack(){
        getSupportFragmentManager().popBackStackImmediate(0, 0);
        focusTopFragment();
        }

        /**
         * Empty hook for subclasses to override.
         */
        public void onLocationReady(){

    }

    /**
     * Takes WifiManager from the application context rather than the activity, because a
     * WifiManager got from an activity can hold that activity on older Android versions.
     */
    public boolean isWifiOn() {
        return ((WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    @Override
    public void onBackPressed(){

        // With one entry left, back leaves the activity instead of popping to an empty frame.
        // Otherwise the pop is synchronous, so focusTopFragment sees the new top.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1){
            super.onBackPressed();
            this.finish();

        }
        else {
            getSupportFragmentManager().popBackStackImmediate();
            focusTopFragment();
        }
        return;
}

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both fields must be set before any helper that reads them runs.
        appContext=this;
        activity=this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 190, the one checkPermissions sends, is handled. Each requested permission is
        // checked again instead of reading grantResults.
        if (requestCode == 190) {
            // An empty permission list leaves allGranted true and counts as granted.
            boolean allGranted=true;
            for (String permission:permissions) {
                if (ContextCompat.checkSelfPermission(appContext,permission)!= PackageManager.PERMISSION_GRANTED) {
                    allGranted=false;
                    break;
                }

            }

            if(allGranted) {
                onPermissionsGranted();
            }else{
                //permission denied
                showToast("Please enable permissions from app settings");
                // Opens this app's details page in system settings so the user can grant what was
                // denied; its result also comes back with code 190.
                Intent settingsIntent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(settingsIntent,190);

            }
            return;
        }

    }
}
