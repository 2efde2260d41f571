/*
 * Runs as a background Android service that fetches hospital data through helper objects and
 * relays it to the UI by broadcast, stopping itself after a period with no user activity. onCreate
 * registers the command receiver, starts the team, register and drug fetches, and posts the first
 * one-second tick of mTask. That tick reschedules itself until the keep-alive count runs out.
 * Helpers report back through the GetInternetDataCallBack methods, and every reply leaves through
 * sendMessageToActivity as an int under "Intent.Flag", optionally with a bundle. The receiver and
 * the tick share isContinue, countdown and secondContdown: receiver messages reset or cut these
 * counts and the tick consumes them.
 */
package com.dradetor.mobile.register.common.libary.AFTCServices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.AFTeam;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.subfunction.CheckupReportHelper;
import com.dradetor.mobile.register.common.libary.subfunction.GetBCTeach;
import com.dradetor.mobile.register.common.libary.subfunction.GetDrugsList;
import com.dradetor.mobile.register.common.libary.subfunction.GetMapList;
import com.dradetor.mobile.register.common.libary.subfunction.GetMemoList;
import com.dradetor.mobile.register.common.libary.subfunction.GetRegisterTable;

import java.util.HashMap;

public class HospitalServices extends Service implements GetInternetDataCallBack {
    private final Handler objHandler = new Handler();
    private GetMessageFromUserInterface getMessageFromUserInterface;
    /**
     * While true the keep-alive count is frozen; the tick sets it false once countdown drops below
     * zero, and message 1001 sets it false at once.
     */
    private Boolean isContinue;
    private Context context;
    private GetMemoList getTeamList;
    private GetRegisterTable getRegisterData;
    private AFTeam afTeam;
    /**
     * Doctor map handed to the register fetch; it is replaced from a reloaded team whenever a
     * periodic refresh finds it empty.
     */
    private HashMap<String, TeamItem> doctorList;
    private CheckupReportHelper checkupReportHelper;
    private GetBCTeach getBCTeach;
    private GetMapList getMapList;
    /**
     * Ticks since start; a register refresh runs when counter % 30 == 10, that is on the 11th,
     * 41st, 71st tick and so on.
     */
    private int counter;
    /**
     * Ticks left before the keep-alive countdown starts; message 1002 resets it.
     */
    private int countdown;
    /**
     * Ticks left once inactive; the service stops when this reaches zero or less.
     */
    private int secondContdown;
    /**
     * Chooses the final message on stop: 2 (set by message 10012) sends 1903, 0 sends 1902, and
     * the value is reset to 0 afterwards.
     */
    private int isStopMySelf;
    private int pageIndex;
    private GetDrugsList getDrugsList;
    /**
     * One-second tick. Worked example with countDown 3 and keepAliveSecondCountdown 2: countdown
     * runs 3, 2, 1, 0 and reaches -1 on the fourth tick, which clears isContinue. The fifth tick
     * takes secondContdown to 1 and reschedules, and the sixth takes it to 0 and stops the
     * service. So without a 1002 message the service lives six ticks.
     */
    private final Runnable mTask = new Runnable() {
        public void run() {
            nslog(countdown + "," + secondContdown);
            if (!isContinue) {
                secondContdown--;
            }
            if (secondContdown <= 0) {
                stopSelf();
                // Unregistering a receiver that is no longer registered throws
                // IllegalArgumentException; catching it lets the stop path still send its final
                // message.
                try {
                    unregisterReceiver(getMessageFromUserInterface);
                }catch (IllegalArgumentException illegalArgumentException)
                {
                    illegalArgumentException.printStackTrace();
                }
                if(isStopMySelf == 2)
                {
                    sendMessageToActivity(1903);
                }
                else if(isStopMySelf == 0)
                {
                    sendMessageToActivity(1902);
                }
                isStopMySelf = 0;
            } else {
                if (counter % 30 == 10) {
                    if (getRegisterData != null) {
                        // An empty doctor map means the team was not loaded yet, so the team is
                        // reloaded and the register fetch gets the new map and department data;
                        // otherwise the fetch reuses what it already holds.
                        if (doctorList.size() == 0) {
                            afTeam.reloadAFTeam();
                            doctorList = afTeam.getDocList();
                            getRegisterData.startToGetRegisterData(doctorList, afTeam.getDocWithDept());
                        }else{
                            getRegisterData.startToGetRegisterData();
                        }
                    }
                }
                // The tick is rescheduled only on this branch, so no further ticks run after a
                // stop.
                objHandler.postDelayed(HospitalServices.this.mTask, 1000L);
            }
            counter++;
            countdown--;
            if (countdown < 0) {
                isContinue = false;
            }
        }
    };
    /**
     * This will init Service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Sam", "OnClick");
        // isContinue is a Boolean that the tick unboxes, so it is set before the first tick is
        // posted.
        this.isContinue = true;
        this.context = this;
        this.secondContdown = CommandPool.keepAliveSecondCountdown;
        final IntentFilter filter =new IntentFilter("com.dradetor.Hospital.Register.ArmedForceTCSD.sned.to.service");
        // RECEIVER_NOT_EXPORTED limits the command receiver to broadcasts from this app; the
        // receiver is kept in a field so the tick can unregister it.
        registerReceiver(getMessageFromUserInterface = new GetMessageFromUserInterface(),
                filter,
                Context.RECEIVER_NOT_EXPORTED);
        afTeam = new AFTeam(context);
        this.doctorList = afTeam.getDocList();
        getRegisterData = new GetRegisterTable(this,doctorList,this.afTeam.getDocWithDept());
        this.sendMessageToActivity(100);
        this.getTeamList = new GetMemoList(this);
        this.getTeamList.startToGetTeamList(false);
        this.objHandler.postDelayed(this.mTask, 1000L);
        this.getDrugsList = new GetDrugsList(context);
        this.getDrugsList.startToGetDrugsList(true);
        this.counter = 0;
        // These counters are set after the tick is posted, but the tick runs a second later
        // through the same Handler, so it sees these values.
        this.countdown = CommandPool.countDown;
        this.pageIndex = 0;
    }
    /**
     * Binding is not supported
     * */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Sam", "Here");
        return null;
    }
    /**
     * print log string
     * @param msg - string you want to show in Logcat
     */
    public void nslog(String msg) {
        if (msg == null) {
            Log.d(getClass().getSimpleName(), "Get null string");
        } else {
            Log.d(getClass().getSimpleName(), msg);
        }
    }
    /**
     * Callback from the helper classes.
     * Finished team list and register list are sent back as bundles,
     * every other message is passed on to MainActivity as a flag.
     * @param msg - message flag
     * */
    @Override
    public void getMessageFromSubClass(int msg) {
        // Flags 10194 and 10033 mean a helper has data ready, so the matching bundle is built
        // here; the register list goes out under flag 4002, not 10033.
        switch (msg)
        {
            case 10194:
                this.sendTeamListBack();
                break;
            case 10033:
                sendNewRegisterListBack();
                nslog("Get register list finish");
                break;
            default:
                sendMessageToActivity(msg);
                break;
        }
    }

    /**
     * Send Intent package to MainActivity
     * @param msg - What you want to tell MainActivity
     * */
    private void sendMessageToActivity(int msg)
    {
        nslog(String.valueOf(msg));
        Intent sendIntent = new Intent("com.dradetor.Hospital.Register.ArmedForceTCSD.send.to.userinterface");
        sendIntent.putExtra("Intent.Flag",msg);
        // setPackage limits delivery of the broadcast to receivers in this app's own package.
        sendIntent.setPackage(getPackageName());
        sendBroadcast(sendIntent);
    }
    /**
     * Send Intent package to MainActivity
     * @param bundle - What you want to tell MainActivity. You put data to Bundle.
     *
     * */
    private void sendMessageToActivity(Bundle bundle)
    {
        Intent sendIntent = new Intent("com.dradetor.Hospital.Register.ArmedForceTCSD.send.to.userinterface");
        sendIntent.putExtras(bundle);
        sendIntent.setPackage(getPackageName());
        sendBroadcast(sendIntent);
    }
    /**
     * Sends the AF Team List collected by the helper class to MainActivity
     * */
    private void sendTeamListBack()
    {
        final Bundle mBundle = new Bundle();
        // Sends whatever getTeamList currently holds; this happens after a fetch reports 10194 and
        // on UI request 10193.
        mBundle.putSerializable("New team list Group by dept", this.getTeamList.getDocListByDept());
        mBundle.putParcelableArrayList("Dept List Group by Index",this.getTeamList.getDeptOrder());
        mBundle.putInt("Intent.Flag",10194);
        this.sendMessageToActivity(mBundle);
    }

    /**
     * Sends the register list collected by the helper class to MainActivity
     *
     * */
    private void sendNewRegisterListBack()
    {
        // No bundle is sent if the register helper was never created.
        if(this.getRegisterData != null) {
            final Bundle mBundle = new Bundle();
            mBundle.putSerializable(CommandPool.newRegisterList, this.getRegisterData.getRegisterByDept());
            mBundle.putStringArrayList(CommandPool.newRegisterDeptList, this.getRegisterData.getDeptList());
            mBundle.putInt("Intent.Flag", 4002);
            this.sendMessageToActivity(mBundle);
        }
    }

    /**
     * This is override function. While you need to send Data back to MainActivity,
     * you call this function with Bundle.
     *
     * @param msgBundle - Customize Bundle. Which data you want to send back to MainActivity
     * */
    @Override
    public void getMessageFromSubClassByBundle(Bundle msgBundle) {
        sendMessageToActivity(msgBundle);
    }

    /**
     * The Class(GetMessageFromUserInterface) save in HospitalService.
     * This class is a broadcast receiver which will always monitor the message
     * from MainActivity and execute different functions by different message which
     * MainActivity sent.
     * */
    public class GetMessageFromUserInterface extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extra = intent.getExtras();
            System.gc();
            // getInt gives 0 when the flag key is absent, which falls to default and is ignored.
            int what = extra.getInt("Intent.Flag");
            nslog("Service Get Intent Flag is " + what);
            switch (what) {
                case 1001:
                    nslog("touch down");
                    // Starts the keep-alive countdown at once instead of waiting for countdown to
                    // run out.
                    isContinue = false;
                    return;
                case 1002:
                    isContinue = true;
                    // Each 1002 message restores both the activity count and the keep-alive count,
                    // postponing the stop.
                    countdown = CommandPool.countDown;
                    secondContdown = CommandPool.keepAliveSecondCountdown;
                    return;
                case 2006:
                    final Bundle mBundle = new Bundle();
                    mBundle.putInt("Page Index",pageIndex);
                    mBundle.putInt("Intent.Flag",2006);
                    sendMessageToActivity(mBundle);
                    return;
                case 1021:
                    // The first 1021 or 1022 only constructs the map helper here; a fetch is
                    // requested only when the helper already exists.
                    if (getMapList == null) {
                        getMapList = new GetMapList(context);
                    }
                    else
                        getMapList.startGetMapList();
                    return;
                case 1022:
                    if (getMapList == null) {
                        getMapList = new GetMapList(context);
                    }
                    else {
                        int newBusIndex = extra.getInt("new Bus Index");
                        getMapList.startGetMapBusList(newBusIndex);
                    }
                    return;
                case 1003:
                    if(getRegisterData == null)
                    {
                        sendMessageToActivity(10032);
                    }
                    else {
                        // Replies 10031 when register data has been fetched, and 10032 when it has
                        // not or when no helper exists.
                        if (getRegisterData.isGetInternetData()) {
                            sendMessageToActivity(10031);
                        } else {
                            sendMessageToActivity(10032);
                        }
                    }
                    return;
                case 4002:
                    sendNewRegisterListBack();
                    return;
                case 10001:
                    // The checkup helper is created lazily by whichever of requests 10001 to 10004
                    // comes first, and is then reused.
                    if(checkupReportHelper == null)
                    {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }
                    String IDfor_Person = extra.getString("id for persion");
                    checkupReportHelper.getPatientPhoneNo(IDfor_Person);
                    return;
                case 10002:
                    if(checkupReportHelper == null)
                    {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }
                    String PatientPhone = extra.getString("phone for Patient");
                    checkupReportHelper.getSMSMessage(PatientPhone);
                    return;
                case 10003:
                    if(checkupReportHelper == null)
                    {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }
                    String StringID = extra.getString("id for patient");
                    String ICNo = extra.getString("id for persion");
                    checkupReportHelper.getCheckupDateList(StringID,ICNo);
                    return;
                case 10004:
                    if(checkupReportHelper == null)
                    {
                        checkupReportHelper = new CheckupReportHelper(context);
                    }
                    String idForCheckupReport = extra.getString("ldb emdno");
                    String medDateForCheckupReport = extra.getString("ldb repdate");
                    checkupReportHelper.getCheckupReport(idForCheckupReport,medDateForCheckupReport);
                    return;
                case 10005:
                    if(getBCTeach == null)
                    {
                        getBCTeach = new GetBCTeach(context);
                    }
                    getBCTeach.startGetData();
                    return;
                case 1019:
                    if (getTeamList == null) {
                       getTeamList = new GetMemoList(context);
                    }
                    // If the team list is already loaded the UI gets 10191; otherwise it gets
                    // 10192 and a new fetch starts, whose result arrives later through 10194.
                    if (getTeamList.isGetInternetData()) {
                        sendMessageToActivity(10191);
                    } else {
                        sendMessageToActivity(10192);
                        getTeamList.startToGetTeamList(true);
                    }
                    return;
                case 10193:
                    sendTeamListBack();
                    return;
                case 2005:
                    // The page index is kept here so the UI can read it back with 2006.
                    pageIndex = extra.getInt("Page Index");
                    return;
                case 10012:
                    // Forces a stop on the next tick: a secondContdown of 0 passes the stop test,
                    // and isStopMySelf 2 makes the final message 1903.
                    isContinue = false;
                    secondContdown = 0;
                    isStopMySelf = 2;
                    return;
                default:
                    return;
            }
        }
    }
}
