/*
 * Runs the home screen shown after login. It sets the action bar title and balance subtitle from
 * ResponseString, fills a grid from Constants.finalArray, shows a scrolling news line and asks for
 * storage, location and notification permissions. While the required1 or required flag is set, it
 * fetches news, updates and either the operator list or the member list, chosen by comparing
 * Constants.membertype with Constants.rtlevel. Location is stored as text in ResponseString,
 * either from the last known fix or from a single EasyLocationUtility update. selectCall and
 * onPageControl use that location and a device key in a SOAP access-key request, then open
 * NPHomePage with the returned session and access key.
 */
package com.lorvinor.dashboard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.allmodulelib.AsyncLib.AsynctaskMemberList;
import com.allmodulelib.AsyncLib.AsynctaskNewsTicker;
import com.allmodulelib.AsyncLib.AsynctaskOperatorList;
import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.MemebrListGeSe;
import com.allmodulelib.BeansLib.OperatorListGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.InterfaceLib.DialogClickListener;
import com.allmodulelib.InterfaceLib.MemberListCallback;
import com.allmodulelib.InterfaceLib.callback;
import com.allmodulelib.InterfaceLib.operatorListCallback;
import com.allmodulelib.LoginLib;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.dmgdesignuk.locationutils.easylocationutility.EasyLocationUtility;
import com.dmgdesignuk.locationutils.easylocationutility.LocationRequestCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nornenix.NPHomePage;
import com.lorvinor.CrashingReport.ExceptionHandler;
import com.lorvinor.Interfaces.clearControl;
import com.lorvinor.Interfaces.novitypaysdkControl;
import com.lorvinor.R;
import com.lorvinor.adapter.GridviewAdapter;
import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.helper.PermissionHelper;
import com.somesh.permissionmadeeasy.intefaces.PermissionListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles dialog results, permission results and calls from the grid through the implemented
 * interfaces. Its static fields hold views of the instance that was created most recently.
 */
public class HomePage extends BaseActivity implements DialogClickListener, clearControl, PermissionListener, novitypaysdkControl {

    /**
     * Static so update_broadcast can set news text on it. It points at the view from the latest
     * onCreate.
     */
    static TextView textViewMarqToLeft;
    /**
     * Last balance text read from ResponseString; setHomeBal refreshes it on every call.
     */
    static String bal;
    DatabaseHelper db;
    /**
     * Static and assigned only in onCreate, so setHomeBal checks it for null before setting the
     * subtitle.
     */
    static ActionBar actionBar;
    GridviewAdapter mAdapter;
    GridView gridView;
    /**
     * Created only in getlocation when no last known fix exists. The granted branch of
     * requestPermission calls methods on it.
     */
    private EasyLocationUtility locationUtility;
    RelativeLayout rootlayout;
    private String imei = "";
    /**
     * Request code handed to PermissionHelper; results come back through onPermissionsGranted and
     * onPermissionsDenied.
     */
    private int PERMISSIONS_REQUEST = 5000;
    /**
     * Reassigned in onCreate, getlocation, selectCall and onPageControl. onPermissionsGranted and
     * onRequestPermissionsResult compare results against whatever array it holds at that moment.
     */
    String[] PERMISSIONS;
    /**
     * Request code for ActivityCompat.requestPermissions. onRequestPermissionsResult does not
     * check it, so every request is handled the same way.
     */
    int PERMISSION_ALL = 1;
    private PermissionHelper permissionHelper;
    /**
     * Set in selectCall and onPageControl; the page-specific GetAccesKey opens NPHomePage only
     * when this is non-null.
     */
    Integer colorcode;
    /**
     * sessionid, accesskey and accesstimeout are filled from the MRRESP object of a successful
     * access-key response.
     */
    String sessionid;
    String accesskey;
    String accesstimeout;
    /**
     * Set to 1 in onCreate and passed to checkUpdates.
     */
    static int versionCode;
    public static final int MG_Intent_Code = 1236;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);



        // Installs the crash handler only when the current default is not already an
        // ExceptionHandler, so re-creating the activity does not replace it each time.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        }
        actionBar = getSupportActionBar();
        // Context.getColor(int) is available from API 23.
        actionBar.setBackgroundDrawable(new ColorDrawable(getColor(com.allmodulelib.R.color.statusBarColor)));

        String frmname = ResponseString.getFirm();
        bal = ResponseString.getBal();

        // The firm name is wrapped in a white font tag, and Html.fromHtml renders it as styled
        // text.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + frmname + "</font>"));
        // Must come after actionBar is assigned, because setHomeBal does nothing while actionBar
        // is null.
        setHomeBal(this);
        enabledReceiver(this);



        db = new DatabaseHelper(this);

        // Listens for "home_bal_update" broadcasts. onResume registers the receiver again and
        // onPause unregisters it.
        registerBroadCast(this, update_broadcast, "home_bal_update");

        versionCode = 1;
        gridView = findViewById(R.id.gridView1);
        rootlayout = findViewById(R.id.rootLayout);

        textViewMarqToLeft = findViewById(R.id.home_foter);
        // A selected, single-line TextView is what lets the marquee scroll.
        textViewMarqToLeft.setSelected(true);
        textViewMarqToLeft.setSingleLine(true);
        // Starts with the news text held in BaseActivity.newsInfo; update_broadcast replaces it
        // later.
        textViewMarqToLeft.setText(newsInfo);



        // Manifest.permission.POST_NOTIFICATIONS exists from API 33.
        PERMISSIONS=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS

        };


        // If any permission is missing, all of them are requested, and location is read later in
        // onRequestPermissionsResult. Otherwise it is read right away.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            getlocation();
        }


        try {
            // Both strings must be non-empty before parsing. For example, "3" and "5" give
            // membertype 3 and rtlevel 5. Non-numeric text throws NumberFormatException, which
            // shows a toast and leaves the Constants values as they were.
            if (!ResponseString.getMemberType().equalsIgnoreCase("") && !ResponseString.getRTLevel().equalsIgnoreCase("")) {
                Constants.membertype = Integer.parseInt(ResponseString.getMemberType());
                Constants.rtlevel = Integer.parseInt(ResponseString.getRTLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Toast.makeText(this, getResources().getString(com.allmodulelib.R.string.numberformaterror), Toast.LENGTH_LONG).show();
        }

        try {
            // This is the same comparison onCreateOptionsMenu uses to pick menu_rt. If membertype
            // is below rtlevel, the member-list branch runs instead.
            if (Constants.membertype >= Constants.rtlevel) {
                // Cleared at the end of the block, so later onCreate calls skip these network
                // calls while the flag stays false.
                if (required1) {
                    NewsWebServiceCall(this);

                    // The table is emptied just before it is read, so the cursor is normally empty
                    // and the service list is fetched again each time this block runs.
                    db.deleteData(db.sqtable_OperatorList);
                    Cursor c = db.getRecordList(db.sqtable_OperatorList);

                    if (c == null || c.getCount() <= 0) {
                        // The callback ignores the list it receives.
                        new AsynctaskOperatorList(this, new operatorListCallback() {
                            @Override
                            public void run(ArrayList<OperatorListGeSe> listData) {

                            }
                        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", true).onPreExecute("GetServiceList");
                    }
                    // Closes the cursor whether or not the fetch was started.
                    if (c != null) {
                        c.close();
                    }

                    checkUpdates(this, versionCode);
                    required1 = false;
                }
                // Builds the function list only when it is missing, because the adapter below
                // reads Constants.finalArray.
                if (Constants.finalArray == null) {
                    LoginLib.setHashMap();
                    LoginLib.setFunctions();
                }
            } else {
                // The other branch has its own flag, so each branch does its one-time calls
                // separately.
                if (required) {
                    NewsWebServiceCall(this);
                    try {
                        // Has its own try so that a failure here still lets checkUpdates run and
                        // required be cleared. The callback ignores the list.
                        new AsynctaskMemberList(this,new MemberListCallback() {
                        @Override
                        public void run(ArrayList<MemebrListGeSe> listData) {

                        }
                    }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").onPreExecute("GetMemberList");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    checkUpdates(this, versionCode);
                    required = false;
                }
                if (Constants.finalArray == null) {
                    LoginLib.setHashMap();
                    LoginLib.setFunctions();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // The adapter reads Constants.finalArray and is given rootlayout.
        mAdapter = new GridviewAdapter(HomePage.this, R.layout.gridview_row,
                Constants.finalArray, rootlayout);
        mAdapter.notifyDataSetChanged();

        gridView.setAdapter(mAdapter);

        try {
            // Failures are only printed, so the screen still loads.
            GetStateList(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the ticker fetches the news list. On status "0" the news is stored in
        // BaseActivity.newsInfo, NewsTickerActivity opens and this activity finishes. Any other
        // status shows the server message.
        textViewMarqToLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no connection, the tap does nothing.
                    if (isInternetConnected(HomePage.this)) {
                        AsynctaskNewsTicker objNewST = new AsynctaskNewsTicker(HomePage.this, new callback() {
                            @Override
                            public void run(String newsInfo) {
                                closeProgressDialog();
                                if (ResponseString.getStcode().equals("0")) {
                                    BaseActivity.newsInfo = newsInfo;
                                    Intent newsIntent = new Intent(HomePage.this, NewsTickerActivity.class);
                                    overridePendingTransition(com.allmodulelib.R.anim.pull_in_right, com.allmodulelib.R.anim.push_out_left);
                                    startActivity(newsIntent);
                                    finish();
                                } else {
                                    try {
                                        toastValidationMessage(HomePage.this, ResponseString.getStmsg(), com.allmodulelib.R.drawable.error);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });

                        // The dialog is shown before the request starts and is closed in the
                        // callback.
                        showProgressDialog(HomePage.this);
                        objNewST.onPreExecute("GetNewsList");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Only when no drawer is open does the exit confirmation
        // appear, and its Yes button calls logout.
        if ((fullLayout != null) && fullLayout.isDrawerOpen(Gravity.LEFT | Gravity.START)) {
            fullLayout.closeDrawer(Gravity.LEFT | Gravity.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Do you want to exit?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            overridePendingTransition(com.allmodulelib.R.anim.pull_in_left, com.allmodulelib.R.anim.push_out_right);
                            logout(HomePage.this);
                        }
                    }).create().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Depends on the Constants values parsed in onCreate, and must use the same comparison so
        // the menu matches the branch taken there.
        if (Constants.membertype >= Constants.rtlevel) {
            inflater.inflate(com.allmodulelib.R.menu.menu_rt, menu);
        } else {
            inflater.inflate(com.allmodulelib.R.menu.menu_signout, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones it does not handle.
        if (item.getItemId() == R.id.action_signout) {
            logout(this);
        } else if (item.getItemId() == com.allmodulelib.R.id.action_recharge_status) {
            lastRechargeStatus(this);
        }

        return true;
    }

    /**
     * The two extras are checked separately, so one broadcast can update both the news text and
     * the balance.
     */
    private BroadcastReceiver update_broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isNews", false)) {
                textViewMarqToLeft.setText(intent.getStringExtra("news"));
            }
            if (intent.getBooleanExtra("isBal", false)) {
                // Passes the receiver's context, which setHomeBal uses only to look up the "bal"
                // label.
                setHomeBal(context);
            }
        }
    };


    @Override
    protected void onResume() {
        // Pairs with the unregister in onPause, so updates arrive only while the activity is in
        // the foreground.
        registerBroadCast(HomePage.this, update_broadcast, "home_bal_update");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver and closes any progress dialog as the activity leaves the
        // foreground.
        unregisterBroadCast(HomePage.this, update_broadcast);
        closeProgressDialog();
        super.onPause();
    }

    @Override
    public void onClearControl() {

    }

    @Override
    public void onFinishEditDialog() {

        // Status "0" shows the server message in an OK dialog and refreshes the home UI. Any other
        // status shows the message as an error toast.
        if (ResponseString.getStcode().equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(ResponseString.getStmsg());
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            // The home UI is refreshed before the dialog is built and shown.
            updateHomeUI(this);
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            toastValidationMessage(this, ResponseString.getStmsg(), com.allmodulelib.R.drawable.error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the balance from ResponseString on every call rather than using the cached field.
     * Exceptions are printed and the subtitle stays as it was.
     */
    public void setHomeBal(Context contxt) {

        try {
            if (actionBar != null) {
                bal = ResponseString.getBal();
                actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + contxt.getResources().getString(com.allmodulelib.R.string.bal) + ": " + bal + "</font>"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> grantedPermissions) {
        // Acts only when the number granted equals the length of the current PERMISSIONS array.
        // For example, with {FINE} and one grant, 1 == 1, so requestPermission runs again and now
        // takes its granted branch.
        if (PERMISSIONS.length == grantedPermissions.size()) {
            requestPermission(PERMISSIONS);
        }
    }

    @Override
    public void onPermissionsDenied(int i, ArrayList<String> arrayList) {
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads location only when every entry of the current PERMISSIONS array is granted,
        // whatever request code came back.
        if (hasPermissions(HomePage.this, PERMISSIONS)) {
            getlocation();
        }

    }

    private void getlocation() {

        // Does nothing unless both fine and coarse location are granted.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria crit = new Criteria();
        // Asks for a coarse-accuracy provider that does not cost money.
        crit.setAccuracy(Criteria.ACCURACY_COARSE);
        crit.setCostAllowed(false);
          // Passing false to getBestProvider lets it pick a provider even if that provider is
          // disabled. getLastKnownLocation returns null when that provider has no cached fix.
          Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(crit, false));
          if (location != null) {
            // The coordinates are stored as text. For example, latitude 12.5 is stored as "12.5".
            ResponseString.setLattitude("" + location.getLatitude());
            ResponseString.setLongitude("" + location.getLongitude());
            ResponseString.setAccurncy("" + location.getAccuracy());

        } else {
            // Without a cached fix, a live update is requested through EasyLocationUtility.
            // PERMISSIONS is narrowed to fine location for that request.
            locationUtility = new EasyLocationUtility(this);

            PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

            requestPermission(PERMISSIONS);

        }
      }
    }


    /**
     * Non-cancelable dialog whose button opens this app's system settings page with request code
     * 100. onActivityResult only forwards that result to super.
     */
    private void displayNeverAskAgainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("All Permissions are required for app to work properly. Please permit the permission through Settings screen.\n\nSelect Permissions -> Enable permission");
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 100);
            }
        });
        builder.show();
    }

    private void requestPermission(String[] permissions) {
        // If permissions are missing, PermissionHelper asks for the LOCATION group with code 5000,
        // and the answer comes back through onPermissionsGranted or onPermissionsDenied.
        if (!hasPermissions(this, permissions)) {
            permissionHelper = PermissionHelper.Builder()
                    .with(this)
                    .requestCode(PERMISSIONS_REQUEST)
                    .setPermissionResultCallback(this) // this => HomePage implements PermissionListener
                    .askFor(Permission.LOCATION)
                    .rationalMessage("Permissions are required for app to work properly")
                    .build();
            permissionHelper.requestPermissions();


        } else {

            // Checks device location settings with request code 1, then subscribes to updates.
            if (locationUtility.permissionIsGranted()) {
                int mRequestCode = 1;
                //Check the device settings
                locationUtility.checkDeviceSettings(mRequestCode);

                locationUtility.getCurrentLocationUpdates(new LocationRequestCallback() {
                    @Override
                    public void onLocationResult(Location location) {
                        ResponseString.setLattitude(String.valueOf(location.getLatitude()));
                        ResponseString.setLongitude(String.valueOf(location.getLongitude()));
                        ResponseString.setAccurncy(String.valueOf(location.getAccuracy()));
                        // Stops after the first result, so only one fix is taken and stored.
                        locationUtility.stopLocationUpdates();

                    }

                    @Override
                    public void onFailedRequest(String error) {
                    }
                });
            }
        }
    }


    @Override
    public void selectCall(int i) {
        // Reads location again only when all three values are empty. GetAccesKey is called either
        // way.
        if (ResponseString.getLattitude().isEmpty() && ResponseString.getLongitude().isEmpty() && ResponseString.getAccurncy().isEmpty()) {
            PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            } else {
                getlocation();
            }
        }
        // The same status bar colour used for the action bar. The no-argument GetAccesKey does not
        // read it.
        colorcode = getResources().getColor(com.allmodulelib.R.color.statusBarColor);
        GetAccesKey();
    }

    private void GetAccesKey() {

        // Location is captured here, before the check below. A fix read by the check does not
        // change these locals, and the locals are what go into the NPHomePage intent.
        String Accuracy = ResponseString.getAccurncy();
        String Latitude = ResponseString.getLattitude();
        String Longitude = ResponseString.getLongitude();



        // Unlike selectCall, a single empty value is enough to trigger another location read.
        if (Latitude.equals("") || Longitude.equals("") || Accuracy.equals("")) {

            String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

            if (!hasPermissions(this, locationPermissions)) {
                // Uses request code PERMISSION_ALL; onRequestPermissionsResult reads location for
                // any request code.
                ActivityCompat.requestPermissions(this, locationPermissions, PERMISSION_ALL);
            } else {
                getlocation();
            }
        }

        try {
            if (isInternetConnected(this)) {
                showProgressDialog(HomePage.this);
                String notifyKey = ResponseString.getNotifyKey();


                // Collapses double hyphens in the device key. For example, "ab--cd" becomes
                // "ab-cd".
                notifyKey = notifyKey.replace("--", "-");
                // a short non-empty key is not a valid token, so a fresh one is fetched
                if (!notifyKey.isEmpty() && notifyKey.length() <= 25) {
                    closeProgressDialog();
                    // No request is sent in this case. The key is replaced with a new Firebase
                    // token, and the user is asked to retry. An empty key, or one longer than 25
                    // characters, goes on to the request.
                    ResponseString.setNotifyKey(FirebaseInstanceId.getInstance().getToken());
                    toastValidationMessage(HomePage.this, "Please try after some times", com.allmodulelib.R.drawable.error);
                } else {


                    // Builds an MRREQ body with request type NWGAK, the mobile number, the SMS
                    // password and the device key. soapRequestdata wraps it for the
                    // NWLA_GetAccessKey method.
                    String soapRequest = soapRequestdata("<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + ResponseString.getMobno() + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD><DID>" + notifyKey + "</DID></MRREQ>", "NWLA_GetAccessKey");

                    // Posted with a SOAP 1.2 content type to OtherService.asmx under the
                    // configured base URL, tagged with the method name.
                    AndroidNetworking.post(CommonSettingGeSe.getURL() + "OtherService.asmx")
                            .setContentType("application/soap+xml")
                            .addByteBody(soapRequest.getBytes())
                            .setTag("NWLA_GetAccessKey")
                            .setPriority(Priority.HIGH)
                            .build()

                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                    if (!response.isEmpty()) {
                                        try {
                                            closeProgressDialog();
                                            // Keeps the text from the first "{" to the last "}"
                                            // inclusive, which drops any wrapper around the JSON.
                                            // If there is no brace, substring throws, and the
                                            // catch shows common_error.
                                            String jsonstr = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                            JSONObject jsonObj = new JSONObject(jsonstr);


                                            jsonObj = jsonObj.getJSONObject("MRRESP");

                                            // STCODE 0 means success. Any other code shows STMSG
                                            // as an error toast.
                                            int StatusCode = jsonObj.getInt("STCODE");
                                            if (StatusCode == 0) {
                                                String statusmessage = jsonObj.getString("STMSG");
                                                // With org.json, getString throws JSONException when
                                                // a key is missing, so a response without these
                                                // fields goes to the catch.
                                                sessionid = jsonObj.getString("SESSIONID");
                                                accesskey = jsonObj.getString("ACCESSKEY");
                                                accesstimeout = jsonObj.getString("ACCESSTO");

                                                if (sessionid != null && accesskey != null && accesstimeout != null) {
                                                    Intent intent = new Intent(HomePage.this, NPHomePage.class);
                                                    intent.putExtra("sesionkey", sessionid);
                                                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                                    intent.putExtra("accesskey", accesskey);
                                                    intent.putExtra("Latitude", Latitude);
                                                    intent.putExtra("Longitude", Longitude);
                                                    intent.putExtra("Accuracy", Accuracy);
                                                    intent.putExtra("URL", getResources().getString(R.string.np_url));
                                                    intent.putExtra("Colour", "#20347a");
                                                    // NPHomePage opens with request code 33, and
                                                    // onActivityResult only forwards the result to
                                                    // super.
                                                    startActivityForResult(intent, 33);

                                                } else {
                                                    toastValidationMessage(HomePage.this, "Empty Response", com.allmodulelib.R.drawable.error);
                                                }
                                            } else {
                                                String statusmessage = jsonObj.getString("STMSG");
                                                toastValidationMessage(HomePage.this, statusmessage, com.allmodulelib.R.drawable.error);
                                            }


                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                            toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                        }
                                    } else {
                                        closeProgressDialog();
                                        toastValidationMessage(HomePage.this, "Empty Response", com.allmodulelib.R.drawable.error);
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    // A non-zero code means the server answered with an error
                                    // status. Zero covers connection, parse and cancel errors.
                                    // Either way the details are only logged, and the user sees
                                    // common_error.
                                    if (error.getErrorCode() != 0) {
                                        // received error from server
                                        Log.d("PayUMoneySDK Sample", "onError errorCode : " + error.getErrorCode());
                                        Log.d("PayUMoneySDK Sample", "onError errorBody : " + error.getErrorBody());
                                        Log.d("PayUMoneySDK Sample", "onError errorDetail : " + error.getErrorDetail());
                                    } else {
                                        // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                        Log.d("PayUMoneySDK Sample", "onError errorDetail : " + error.getErrorDetail());
                                    }
                                    closeProgressDialog();
                                    toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                }
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onPageControl(String pname) {
        // Needs both location permissions. When they are missing, it only asks for them and
        // returns without requesting a key, so the page has to be opened again.
        PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            getlocation();


            colorcode = getResources().getColor(com.allmodulelib.R.color.statusBarColor);
            // Location is read first, so a cached fix is already in ResponseString when the
            // response handler reads it.
            GetAccesKey(pname);
        }
    }

    /**
     * Sends the same access-key request as the no-argument version, but skips the key-length
     * check. It reads location from ResponseString when the response arrives, so an update that
     * finished in the meantime is included.
     */
    private void GetAccesKey(String pname) {
        try {
            if (isInternetConnected(this)) {
                showProgressDialog(HomePage.this);
                String notifyKey = ResponseString.getNotifyKey();
                String Longitude = ResponseString.getLongitude();
                String Latitude = ResponseString.getLattitude();

                notifyKey = notifyKey.replace("--", "-");

                String soapRequest = soapRequestdata("<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + ResponseString.getMobno() + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD><DID>" + notifyKey + "</DID></MRREQ>", "NWLA_GetAccessKey");

                AndroidNetworking.post(CommonSettingGeSe.getURL() + "OtherService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapRequest.getBytes())
                        .setTag("NWLA_GetAccessKey")
                        .setPriority(Priority.HIGH)
                        .build()

                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                if (!response.isEmpty()) {
                                    try {
                                        closeProgressDialog();
                                        String jsonstr = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObj = new JSONObject(jsonstr);


                                        jsonObj = jsonObj.getJSONObject("MRRESP");

                                        int StatusCode = jsonObj.getInt("STCODE");
                                        if (StatusCode == 0) {
                                            String statusmessage = jsonObj.getString("STMSG");
                                            sessionid = jsonObj.getString("SESSIONID");
                                            accesskey = jsonObj.getString("ACCESSKEY");
                                            accesstimeout = jsonObj.getString("ACCESSTO");

                                            // Unlike the no-argument version, this also requires
                                            // colorcode, which onPageControl sets before calling
                                            // here.
                                            if (sessionid != null && accesskey != null && accesstimeout != null && colorcode != null) {
                                                Intent intent = new Intent(HomePage.this, NPHomePage.class);
                                                intent.putExtra("sesionkey", sessionid);
                                                intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                                intent.putExtra("accesskey", accesskey);
                                                intent.putExtra("Latitude", ResponseString.getLattitude());
                                                intent.putExtra("Longitude", ResponseString.getLongitude());
                                                intent.putExtra("Accuracy", ResponseString.getAccurncy());
                                                intent.putExtra("URL", getResources().getString(R.string.np_url));
                                                intent.putExtra("Colour", "#ef755d");
                                                // Only the page name that matches the livefastag
                                                // string adds a Sertype extra. For other pages the
                                                // extra is left out.
                                                if (pname.equals(getResources().getString(R.string.livefastag))) {
                                                    intent.putExtra("Sertype", getResources().getString(R.string.fastagservicetype));
                                                }

                                                startActivityForResult(intent, 33);
                                            } else {
                                                toastValidationMessage(HomePage.this, "Empty Response", com.allmodulelib.R.drawable.error);
                                            }
                                        } else {
                                            String statusmessage = jsonObj.getString("STMSG");
                                            toastValidationMessage(HomePage.this, statusmessage, com.allmodulelib.R.drawable.error);
                                        }


                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                                    }
                                } else {
                                    closeProgressDialog();
                                    toastValidationMessage(HomePage.this, "Empty Response", com.allmodulelib.R.drawable.error);
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Same handling as the other access-key call: details are logged
                                // and the user sees common_error.
                                if (error.getErrorCode() != 0) {
                                    // received error from server
                                    Log.d("PayUMoneySDK Sample", "onError errorCode : " + error.getErrorCode());
                                    Log.d("PayUMoneySDK Sample", "onError errorBody : " + error.getErrorBody());
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + error.getErrorDetail());
                                }
                                closeProgressDialog();
                                toastValidationMessage(HomePage.this, getResources().getString(R.string.common_error), com.allmodulelib.R.drawable.error);
                            }
                        });
            }
        } catch (Exception e) {
            // Only failures outside the network callbacks reach this catch, and they are only
            // printed.
            e.printStackTrace();
        }
    }
}
