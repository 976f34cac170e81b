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

import app.callback.ResultHandler;
import app.text.StringHelper;

import b.g.a.e;
import b.g.a.f;
import b.g.a.r;

import c.d.a.a.c.k.d;
import c.d.a.a.c.k.h;
import c.d.a.a.c.l.q;
import c.d.a.a.h.g;
import c.d.a.a.h.n;

import com.data.ultrashare.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base: runtime permission and Wi-Fi checks, a fragment back stack keyed by class name, and
 * the location settings request.
 */
public abstract class WifiDirectActivity extends f implements ResultHandler
{

   public Context appContext;
    public Activity activity;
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
     * The runtime subclass's simple name, not this base class's.
     */
    public String tag = this.getClass().getSimpleName()+"";

    /**
     * Returns true only if every permission is granted and Wi-Fi is on. Missing ones are requested
     * with code 190 and false is returned; the outcome arrives in onRequestPermissionsResult.
     */
    public boolean checkPermissions(){


        ArrayList<String > permissions=new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            for (int i = 0; i < requiredPermissions.length; i++) {
            if (b.d.e.a_2.a(appContext, requiredPermissions[i])
                   != PackageManager.PERMISSION_GRANTED ) {
               String  s = StringHelper.startText("permission not granted ").append(requiredPermissions[i]).toString();
                onStateChanged();
                permissions.add(requiredPermissions[i]);
            }
        }
        if (permissions.size()>0) {
            String[] permissionsToCheck = new String[permissions.size()];
            b.d.d.a_2.a(activity,
                    permissions.toArray(permissionsToCheck),
                    190);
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
     * The class name is both the fragment tag and the back stack entry name; the lookup loop
     * depends on that. A null fragment does nothing.
     */
    public void replaceFragment(e fragment) {


        if (fragment != null) {
            String name=fragment.getClass().getName();

            int index = -1;
            int backStackCount = c().b();
            if(backStackCount > 0){
                int i=0;
                for ( ; i < backStackCount; i++) {
                    String currentName = ((b.g.a.a_2) c()
                            .a(i)).k_3;
                    int entryIndex = ((b.g.a.a_2) c()
                            .a(i)).m;
                    // The first match wins, and its stored entry index is used, not the loop
                    // position.
                    if(currentName!=null&&currentName.equals(name)) {
                        index = entryIndex;
                        break;
                    }
                }
            }

            //remove from backstack and add to back of the stack
            if(index != -1) {
                c().b(index,
                        1);
                String s = "Removing old fragment before adding " + fragment.getClass().getName();
                onStateChanged();
            }

            r ft = c().a();
            String tag=fragment.getClass().getName();
            b.g.a.a_2 transaction = (b.g.a.a_2) ft;
            transaction.a(R.id.frame_layout, fragment, tag, 1);
            String backStackName = fragment.getClass().getName();
            // Throws before committing if this transaction may not join the back stack.
            if (!transaction.j) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            transaction.i = true;
            transaction.k_3 = backStackName;
            transaction.a();
        }

    }

    /**
     * TV mode only; an empty stack or a fragment not found by the top entry's name is skipped.
     */
    public final void focusTopFragment(){
        if(this.isTvMode()){
            int backStackCount = c().b();
            if(backStackCount > 0){
                int index= backStackCount - 1;
                String name=((b.g.a.a_2) c().a(index)).k_3;
                e fragment =
                        c().a(name);
                if(fragment!=null){
                    fragment.J.requestFocus();
                }

            }

        }
    }


    public void showToast(String message)
    {
        // Prefixing "" turns a null message into the text "null".
        Toast.makeText(appContext, "" + message, Toast.LENGTH_SHORT).show();
    }


    /**
     * From API 28 one call decides. Earlier, GPS or network being enabled counts as on, and a
     * provider check that throws counts as off.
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
     * Matches the last listed fragment by class name, ignoring case; a null fragment or empty list
     * gives false.
     */
    public boolean isTopFragment(@Nullable e fragment) {

        List<e> fragments = c().c();
        return fragments != null && fragments.size() > 0 && fragment != null && fragments.get(fragments.size() - 1).getClass().getName().equalsIgnoreCase(fragment.getClass().getName());

    }


    public void popAndReplace(e targetFragment){
        if (this.c().b() > 0) {
            this.c().e();
        }

        // replaceFragment still clears any older entry of the target's class.
        replaceFragment(targetFragment);
    }


    /**
     * Called once permissions are all granted, and again when the location settings check
     * succeeds.
     */
    public  abstract  boolean onPermissionsGranted();

    public void requestLocationSettings(final Activity activity) {
        LocationRequest locationRequest = new LocationRequest();
        LocationRequest.a(60 * 1000);
        locationRequest.c_4 = 60 * 1000;

        // With e still false, d is derived from c_4: 60 000 / 6.0 = 10 000.
        if(!locationRequest.e){
            double p = (double) locationRequest.c_4;
            p = p / 6.0;
            locationRequest.d = (long) p;
        }
        LocationRequest.a(15 * 1000);
        // These overwrite d with 15 000 whatever was derived above.
        locationRequest.e=true;
        locationRequest.d=15 * 1000;
        locationRequest.b=100;

        ArrayList<LocationRequest> locationRequests=new ArrayList<>();
        locationRequests.add(locationRequest);
        c.d.a.a.f.b_2 builder = new c.d.a.a.f.b_2(locationRequests,false,false,null);

        //Everything that is needed to access the location services.
        d client = c.d.a.a.f.a_2.a(activity);

        c.d.a.a.h.d task =
                q.a(c.d.a.a.f.a_2.d.a(client.g, builder), new c.d.a.a.f.c_2());
        task.a(activity, new c.d.a.a.h.b_2<c.d.a.a.f.c_2>() {
        @Override
        public void a(c.d.a.a.f.c_2 response) {

        onPermissionsGranted();
        }
        });
        c.d.a.a.h.a_2 failureHandler = new c.d.a.a.h.a_2() {
        @Override
        public void a(Exception exception) {
            exception.printStackTrace();
        // Failures other than h are only printed.
        if (exception instanceof h) {
        // Location settings are not satisfied, but this can be fixed
        // by showing the user a dialog.
        try {
        c.d.a.a.c.k.b_2 resolvable = (h) exception;
        Status status = resolvable.b;
        // The resolution dialog starts, with request code 999, only when status.b() holds.
        if (status.b()) {
            activity.startIntentSenderForResult(status.e.getIntentSender(), 999, null, 0, 0, 0);
        }

        } catch (IntentSender.SendIntentException sendEx) {
        // Ignore the error.
        }
        }
        }
        };
        n taskImpl = (n) task;
        g failureListener = new g<>(c.d.a.a.h.f.a, failureHandler);
        taskImpl.b.a(failureListener);
        n.a_2.b(activity).a(failureListener);
        taskImpl.d();



    }


    // No-op hook, called on state changes
    public void onStateChanged() {
    }

    public boolean isTvMode(){
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
    public void resetBackStack(){
        // Refocuses the top fragment afterwards for TV mode.
        c().b(0, 0);
        focusTopFragment();
        }

        public void onLocationReady(){

    }

    public boolean isWifiOn() {
        return ((WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    @Override
    public void onBackPressed(){

        // Exactly one entry finishes the activity; zero or several take the else path and restore
        // focus in TV mode.
        if (c().b() == 1){
            super.onBackPressed();
            this.finish();

        }
        else {
            c().e();
            focusTopFragment();
        }
        return;
}

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both point at this activity, so the permission, toast and Wi-Fi helpers need onCreate to
        // have run.
        appContext=this;
        activity=this;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Only code 190, the one checkPermissions sends, is handled. Each requested permission is
        // checked again instead of reading ints.
        if (i == 190) {
            // An empty permission list leaves f true and counts as granted.
            boolean f=true;
            for (String strs:strings) {
                if (b.d.e.a_2.a(appContext,strs)!= PackageManager.PERMISSION_GRANTED) {
                    f=false;
                    break;
                }

            }

            if(f) {
                onPermissionsGranted();
            }else{
                //permission denied
                showToast("Please enable permissions from app settings");
                Intent settingsIntent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                // On denial, app settings open under the same code 190.
                startActivityForResult(settingsIntent,190);

            }
            return;
        }

    }
}
