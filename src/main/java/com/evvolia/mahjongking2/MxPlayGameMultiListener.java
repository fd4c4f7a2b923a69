/*
 * Connects a Cocos2d-x game's native code to Google Play Games sign-in, leaderboards and
 * achievements, to Firebase Auth and Firebase Storage cloud saves, and to the payment manager's
 * price lookup. Native code calls mxPlayGameMessage with a JSON command, which becomes a Message
 * posted to a weak-referencing handler, and handleMessage then does the work on the thread that
 * built this object. Results go back to native as JSON strings through
 * NativeMethods.NativeMxPlayGameMessageEnd, each one queued onto the GL thread. Sign-in, either
 * silent from onResume or interactive through onActivityResult, leads to onConnected, which
 * creates the Games clients, signs in to Firebase and, once that succeeds, downloads the cloud
 * saves. Flags per save file, some kept in the "cloud" SharedPreferences, decide when a download
 * may run and when an upload is allowed.
 */
package com.evvolia.mahjongking2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evvolia.payment.PaymentManager;
import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle methods only take effect if the owning activity calls them: onResume drives silent
 * sign-in and onActivityResult completes interactive sign-in. Every reply to native casts the
 * activity to Cocos2dxActivity, so any other activity type fails with a ClassCastException on the
 * first reply.
 */
public class MxPlayGameMultiListener {

    /**
     * RC_SIGN_IN tags the interactive sign-in intent, so onActivityResult can tell its result
     * apart from the Play Games screens, which are started with RC_UNUSED.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LIST_SAVED_GAMES = 9002;
    private static final int RC_SELECT_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;

    /**
     * Request code for the achievements and leaderboards screens; onActivityResult dismisses the
     * spinner when either screen returns.
     */
    static final int RC_UNUSED = 5001;
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;

    private String currentSaveName = "mxsaveSnap";
    public static final int VAR_GAMEID = 1292;

    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;


    /**
     * Cloud state for the main save (mxsave.dat). bCloudSaving and bCloudLoading mark a transfer
     * in flight, so repeated calls are dropped, and bCloudSaveCompleteOnce blocks further uploads
     * after the first success.
     */
    public boolean bCloudSaving = false;
    public boolean bCloudLoading = false;
    public boolean bCloudSaveCompleteOnce = false;
    /**
     * The _bub arrays hold the same flags for up to five named save files, indexed by
     * getFileIndex. bFirstTime_bub and bCloudSaveRight_bub are persisted per index under the keys
     * first_bub<i> and write_bub<i>.
     */
    public boolean[] bCloudSaveRight_bub = new boolean[5];
    public boolean[] bFirstTime_bub = new boolean[5];
    public boolean[] bCloudSaving_bub = new boolean[5];
    public boolean[] bCloudLoading_bub = new boolean[5];
    public boolean[] bCloudSaveCompleteOnce_bub = new boolean[5];
    /**
     * bFirstTime keeps loadFile willing to download and bCloudSaveRight lets saveFile upload. Both
     * come from the "first" and "write" preferences and are flipped together once the cloud copy
     * has been read or found missing.
     */
    public boolean bFirstTime, bCloudSaveRight;

    private AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;

    // Client used to sign in with Google APIs
    public GoogleSignInClient mGoogleSignInClient;

    // Client variables
    public AchievementsClient mAchievementsClient;
    /**
     * Both clients are created in onConnected and set to null in onDisconnected; a call made
     * before sign-in throws, and handleMessage's catch absorbs it.
     */
    public LeaderboardsClient mLeaderboardsClient;
    /**
     * The last account handed to onConnected. It is compared there by reference to skip repeated
     * setup, and onDisconnected clears it.
     */
    GoogleSignInAccount mSignedInAccount = null;

    boolean mAlreadyLoadedState = false;

    /**
     * onSignInSucceeded sets this to "local" when it is still null, and checkSaveData sends it to
     * native.
     */
    public String loginname = null;

    public Activity activity;  // Main activity
    /**
     * True until onSignInSucceeded. While it is true, changeSaveData keeps the data in memory only
     * and saveFile2 does nothing.
     */
    private boolean m_bDisconnected;
    private boolean mIntentInProgress;

    /**
     * The latest main save text. changeSaveData replaces it with native's data and loadFile
     * replaces it with a cloud download; saveFile uploads it.
     */
    public String m_saveString = null;


    /**
     * Handler message codes: mxPlayGameMessage posts them and handleMessage runs the matching
     * work.
     */
    public final int MSG_GOOLOGIN = 1101;
    public final int MSG_GOOLOGOUT = 1102;
    public final int MSG_GOOLOGOUT_BACK = 1103;

    public final int MSG_GAMESTART = 1301;

    public final int MSG_SENDTOMESSAGE = 1401;
    public final int MSG_SENDBROADMESSAGE = 1402;
    public final int MSG_SENDBROADMESSAGE_UNREACH = 1403;
    public final int MSG_GAMESCENESTART = 1410;
    public final int MSG_REQ_ITEMPRICE = 1420;
    public final int MSG_SET_ITEMPRICE = 1421;
    public final int MSG_PING = 1499;

    public final int MSG_GAMEEND = 1501;

    public final int MSG_CHANGEJAVADATA = 1580;
    public final int MSG_CHANGEJAVADATA_second = 1581;

    public final int MSG_LEADERBOARD = 1610;
    public final int MSG_LEADERBOARD_1 = 1611;
    public final int MSG_LEADERBOARD_2 = 1612;
    public final int MSG_LEADERBOARD_3 = 1613;
    public final int MSG_LEADERBOARD_4 = 1614;

    public final int MSG_ACHIEVEMENT = 1710;
    public final int MSG_ACHIEVEMENT_UNLOCK = 1711;

    public final int MSG_INVITE = 1810;
    public final int MSG_INVITE_VIEW = 1820;

    public final int MSG_LOGININVITEOK = 1910;
    public final int MSG_GAMEINVITEOK = 1920;

    /**
     * Last known step counts of the incremental achievements. onConnected fills them from the
     * server and MSG_ACHIEVEMENT_UNLOCK raises them, so setSteps is sent only when progress grows.
     */
    public AchiveProgressServerData m_progressData = null;
    public boolean b_cloudReset = false;

    /**
     * JSON keys shared by the commands that come from native code and the replies sent back to it.
     */
    public static final String PLAYGAME_KEY_COMMAND = "cmd";
    public static final String PLAYGAME_KEY_DATA = "value";
    public static final String PLAYGAME_KEY_SUB_DATA = "subvalue";
    public static final String PLAYGAME_KEY_RETURN = "ret_code";
    public static final String PLAYGAME_KEY_MESSAGE = "rmsg";


    /**
     * Values of the cmd key that mxPlayGameMessage compares against, or that replies carry.
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGIN = "googlelogin";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGOUT = "googlelogout";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GAMESTART = "gamestart";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH = "startmatch";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH = "leavematch";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE = "onmessage";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_ONERROR = "onerror";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA = "changejavadata";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA_second = "changejavadata_second";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_SETDATA = "onsetdata";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD = "googleleaderboard";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_1 = "changeleaderboard_1";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_2 = "changeleaderboard_2";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_3 = "changeleaderboard_3";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_4 = "changeleaderboard_4";

    public static final String PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT = "googleachivement";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT = "unlockachivement";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_REQUEST_ITEMPRICE = "reqitemprice";

    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE = "googleinvite";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW = "googleinviteview";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED = "gcminviteed";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK = "gcminviteedok";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED = "googleinviteed";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK = "googleinviteedok";


    public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE = "sndmsg";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO = "sndmsgto";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE = "sndmsgun";
    public static final String PLAYGAME_GAMEMSG_VALUE = "value";
    public static final String PLAYGAME_GAMEMSG_KEY_MYDATA = "sendmydata";
    public static final String PLAYGAME_GAMEMSG_KEY_SAVEDATA = "sendsavedata";
    public static final String PLAYGAME_GAMEMSG_KEY_SAVEDATA_ACK = "sendsavedata_a";

    /**
     * Keys and values of the inner payload that setData wraps; setdatacom names which kind of data
     * is being handed to native.
     */
    public static final String PLAYGAME_SETDATA_COMMAND = "setdatacom";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND = "myoutend";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT = "oppout";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_OPPIN = "oppin";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETMY = "setmy";
    public static final String PLAYGAME_SETDATA_SETMYLOGINNAME_KEY_VALUE = "loginname";

    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP = "setopp";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_VALUE = "value";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_ID = "id";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_NAME = "name";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID = "parid";
    public static final String PLAYGAME_SETDATA_SETOPP_KEY_REALNAME = "realname";


    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETSAVEDATA = "setsavedata";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA = "checksavedata";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA_second = "checksavedata_second";

    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETITEMPRICE = "setitemprice";

    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_CREATEDROOM = "createroom";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART = "gamestart";
    public static final String PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM = "disconroom";


    /**
     * ret_code values. They are strings, not numbers, in every JSON message built here.
     */
    public static final String PLAYGAME_VALUE_RETURN_SUCCESS = "0";
    public static final String PLAYGAME_VALUE_RETURN_FAIL = "1";
    public static final String PLAYGAME_VALUE_RETURN_ERROR = "50001";


    public static final boolean DEBUG_ON = false;
    public static final String TAG = "MxPlayGameMultiListener";

    private static final int OUR_STATE_KEY = 0;
    public static final String CONFLICT_ID = "conflictId";
    public static final String RETRY_COUNT = "retrycount";
    public static final String SNAPSHOT_METADATA = "snapshotmeta";
    public static final String SNAPSHOT_METADATA_LIST = "snapshotmetaList";

    /**
     * Needs a thread with a Looper, because the handler field is created during construction and
     * binds to the constructing thread's looper.
     */
    public MxPlayGameMultiListener(Activity activity) {
        this.activity = activity;
        // Firebase is initialised here so that later FirebaseAuth and FirebaseStorage calls find a
        // default app.
        FirebaseApp.initializeApp(activity);

        m_saveString = new String();
        m_progressData = new AchiveProgressServerData();

        // No sign-in has happened yet, so uploads through changeSaveData and saveFile2 stay off
        // until onSignInSucceeded.
        m_bDisconnected = true;

        // The defaults treat a fresh install as "first time, may not write": a download must be
        // tried before any upload is allowed.
        SharedPreferences preferences = activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
        bFirstTime = preferences.getBoolean("first", true);
        bCloudSaveRight = preferences.getBoolean("write", false);

        // Five slots, one for each name that getFileIndex knows.
        for (int i=0; i< 5; i++) {
            bFirstTime_bub[i] = preferences.getBoolean("first_bub"+i, true);
            bCloudSaveRight_bub[i] = preferences.getBoolean("write_bub"+i, false);

            // Transfer flags are never persisted, so a new instance starts with no transfer
            // running and with one upload per slot possible again.
            bCloudLoading_bub[i] = false;
            bCloudSaveCompleteOnce_bub[i] = false;
            bCloudSaving_bub[i] = false;
        }

        // firebaseAuthWithPlayGames exchanges the server auth code requested here for a Firebase
        // credential; without this request getServerAuthCode has no code to give.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(activity.getString(R.string.default_web_client_id))
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void onPause(){

    }
    public void onStart(){

    }
    /**
     * Runs on the handler's looper once for each posted code. The whole switch sits in one try, so
     * an exception in any case, for example a null Games client before sign-in, silently ends that
     * message. Codes that have no case here are ignored.
     */
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_GOOLOGIN:
                {
                    // checkNet is the non-silent check. When offline, onSignInFailed only resets
                    // state and the spinner, because it skips its reply to native when there is no
                    // network.
                    if (JniMethods.checkNet()) {
                        beginUserInitiatedSignIn();
                    }
                    else {
                        onSignInFailed();
                    }
                }
                break;

                case MSG_GOOLOGOUT:
                {
                    // Native gets the logout reply in both branches. When online and an account is
                    // cached, signOut runs first and its completion later calls onDisconnected,
                    // which also sends a login-failure reply, so native can see a logout success
                    // followed by a login failure.
                    if (JniMethods.checkNetSilent()) {
                        signOut();
                        onSignOut();
                    }
                    else {
                        onSignOut();
                    }
                }
                break;
                case MSG_GOOLOGOUT_BACK:
                {
                    // Here the logout reply goes out before the sign-out starts. onActivityResult
                    // posts this code when a screen started with RC_UNUSED returns
                    // RC_INVITATION_INBOX as its result code.
                    onSignOut();
                    if (JniMethods.checkNetSilent()) {
                        signOut();
                    }
                }
                break;

                case MSG_LEADERBOARD: {
                    if (JniMethods.checkNetSilent()) {
                        onShowLeaderboardsRequested();
                    }
                }
                break;
                // The score arrives under the bundle key "data", which mxPlayGameMessage fills
                // from the command's value field; the four leaderboard cases differ only in the
                // leaderboard resource id.
                case MSG_LEADERBOARD_1:
                {
                    if (JniMethods.checkNetSilent()) {
                        int score = msg.getData().getInt("data");
                        mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_stage_clear), score);
                    }
                }
                break;
                case MSG_LEADERBOARD_2:
                {
                    if (JniMethods.checkNetSilent()) {
                        int score = msg.getData().getInt("data");
                        mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_stage_star), score);
                    }
                }
                break;
                case MSG_LEADERBOARD_3:
                {
                    if (JniMethods.checkNetSilent()) {
                        int score = msg.getData().getInt("data");
                        mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_arcade_score1), score);
                    }
                }
                break;
                case MSG_LEADERBOARD_4:
                {
                    if (JniMethods.checkNetSilent()) {
                        int score = msg.getData().getInt("data");
                        mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_multi_win), score);
                    }
                }
                break;

                case MSG_ACHIEVEMENT: {
                    if (JniMethods.checkNetSilent()) {
                        onShowAchievementsRequested();
                    }
                }
                break;
                case MSG_ACHIEVEMENT_UNLOCK:
                {
                    if (JniMethods.checkNetSilent()) {
                        // Achievement changes need a cached account; otherwise the request is
                        // dropped without any reply.
                        if (isSignedIn() == true) {
                            String kind = msg.getData().getString("kind");
                            int step = msg.getData().getInt("step");

                            // A missing kind becomes empty, so the comparisons below match nothing
                            // instead of throwing.
                            if (kind == null) kind = "";

                            if (kind.equals("achievement_1_firstclear")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_1_firstclear));
                            }
                            else if (kind.equals("achievement_3_firstwinmulti")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_3_firstwinmulti));
                            }
                            else if (kind.equals("achievement_5_first3starstage")) {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_5_first3starstage));
                            }
                            // Incremental achievements: a step count beyond the known progress is set as the total, so
                            // progress not loaded yet is not added on top of the server's
                            else if (kind.equals("achievement_2_50thclear_p")) {
                                // Example: with known progress 10 and step 14, newSteps is 4,
                                // progress becomes 14 and setSteps sends 14. A step of 10 or less
                                // sends nothing and leaves the progress as it is.
                                int newSteps = step - m_progressData.achievement_2_50thclear_p;
                                if (newSteps > 0) {
                                    m_progressData.achievement_2_50thclear_p += newSteps;
                                    mAchievementsClient.setSteps(activity.getString(R.string.achievement_2_50thclear_p), step);
                                }
                            }else if (kind.equals("achievement_4_100winmulti_p")) {
                                int newSteps = step - m_progressData.achievement_4_100winmulti_p;
                                if (newSteps > 0) {
                                    m_progressData.achievement_4_100winmulti_p += newSteps;
                                    mAchievementsClient.setSteps(activity.getString(R.string.achievement_4_100winmulti_p), step);
                                }
                            }else if (kind.equals("achievement_6_300starcollect_p")) {
                                int newSteps = step - m_progressData.achievement_6_300starcollect_p;
                                if (newSteps > 0) {
                                    m_progressData.achievement_6_300starcollect_p += newSteps;
                                    mAchievementsClient.setSteps(activity.getString(R.string.achievement_6_300starcollect_p), step);
                                }
                            }else if (kind.equals("achievement_7_600starcollect_p")) {
                                int newSteps = step - m_progressData.achievement_7_600starcollect_p;
                                if (newSteps > 0) {
                                    m_progressData.achievement_7_600starcollect_p += newSteps;
                                    mAchievementsClient.setSteps(activity.getString(R.string.achievement_7_600starcollect_p), step);
                                }
                            }else if (kind.equals("achievement_8_1200starcollect_p")) {
                                int newSteps = step - m_progressData.achievement_8_1200starcollect_p;
                                if (newSteps > 0) {
                                    m_progressData.achievement_8_1200starcollect_p += newSteps;
                                    mAchievementsClient.setSteps(activity.getString(R.string.achievement_8_1200starcollect_p), step);
                                }
                            }

                        }
                    }
                }
                break;

                case MSG_PING:
                {
                }
                break;
                case MSG_CHANGEJAVADATA:
                {
                    // A missing payload becomes an empty string, which changeSaveData then stores
                    // and may upload as the main save.
                    String saveData  = msg.getData().getString("msg");
                    if (saveData == null) saveData = "";
                    changeSaveData(saveData);
                }
                break;
                case MSG_CHANGEJAVADATA_second:
                {
                    String saveData  = msg.getData().getString("msg");
                    if (saveData == null) saveData = "";

                    // A missing filename becomes empty, and getFileIndex maps an empty or unknown
                    // name to slot 0, so it shares scsave.dat's flags. The text goes up as bytes
                    // in the default charset.
                    String filename  = msg.getData().getString("filename");
                    if (filename == null) filename = "";
                    saveFile2(filename, saveData.getBytes());
                }
                break;

                case MSG_REQ_ITEMPRICE:
                {
                    // The product id list goes to PaymentManager, which replaces its list and
                    // starts an asynchronous price lookup.
                    ArrayList<String> sList = msg.getData().getStringArrayList("data");
                    getItemPriceData(sList);
                }
                break;
                case MSG_SET_ITEMPRICE:
                {
                    // The price text is forwarded unchanged to native as a setitemprice payload.
                    String sList = msg.getData().getString("data");
                    setItemPriceData(sList);
                }
                break;
            }
        }catch (Exception error){};
    }

    /**
     * Reflects the account cached by GoogleSignIn, not mSignedInAccount, so it can be true before
     * onConnected has created the Games clients.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    /**
     * Called from onResume. Success goes through onConnected; any failure goes through
     * onDisconnected, which also signs out of Firebase and sends native a login-failure reply.
     */
    private void signInSilently() {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            onConnected(task.getResult());
                        } else {
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * The result reaches onConnected only if the activity passes it to onActivityResult with
     * RC_SIGN_IN.
     */
    public void startSignInIntent() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Does nothing when no account is cached. Otherwise the clients and the Firebase session are
     * dropped once the Google sign-out task completes, whatever its outcome.
     */
    public void signOut() {
        if (!isSignedIn()) {
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        onDisconnected();
                    }
                });
    }

    /**
     * Needs mAchievementsClient from onConnected; when it is null this throws, and handleMessage
     * catches it. If the intent cannot be obtained, the achievements error dialog is shown, while
     * an exception from starting the screen is swallowed.
     */
    public void onShowAchievementsRequested() {
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        } catch (Exception e) {
                        }
                    }
                })
                .addOnFailureListener(createFailureListener(activity.getString(R.string.achievements_exception)));
    }

    /**
     * Same flow as onShowAchievementsRequested, but for the all-leaderboards screen, which returns
     * through onActivityResult with RC_UNUSED.
     */
    public void onShowLeaderboardsRequested() {
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        } catch (Exception e) {
                        }
                    }
                })
                .addOnFailureListener(createFailureListener(activity.getString(R.string.leaderboards_exception)));
    }


    /**
     * Builds the dialog text from the status_exception_error format with the details, the status
     * code and the exception. Only an ApiException carries a status; any other exception shows
     * status 0.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = activity.getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    public void pushAccomplishments(String leaderboardId) {
        isSignedIn();
    }

    /**
     * Setup runs only when the account object differs by reference from the stored one, so
     * repeated calls with the same object do nothing. Firebase sign-in starts before
     * onSignInSucceeded, but its listener is bound to the activity and runs later on the main
     * thread, so loginname is already set by the time a download reaches checkSaveData.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;

            mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);

            firebaseAuthWithPlayGames(googleSignInAccount);

            // Show Play Games popups at the top center of the content view
            GamesClient gamesClient = Games.getGamesClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // load(true) forces a fetch from the server, so the step counts used by
            // MSG_ACHIEVEMENT_UNLOCK start from the server's values. Only incremental achievements
            // with one of the five tracked ids are read, and the buffer is released after the
            // loop.
            mAchievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {

                    AchievementBuffer ab = annotatedData.get();
                    for (Achievement achievement : ab) {
                        if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {

                            if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_2_50thclear_p))) {
                                m_progressData.achievement_2_50thclear_p = achievement.getCurrentSteps();
                            }
                            else if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_4_100winmulti_p))) {
                                m_progressData.achievement_4_100winmulti_p = achievement.getCurrentSteps();
                            }
                            else if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_6_300starcollect_p))) {
                                m_progressData.achievement_6_300starcollect_p = achievement.getCurrentSteps();
                            }
                            else if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_7_600starcollect_p))) {
                                m_progressData.achievement_7_600starcollect_p = achievement.getCurrentSteps();
                            }
                            else if (achievement.getAchievementId().equals(activity.getString(R.string.achievement_8_1200starcollect_p))) {
                                m_progressData.achievement_8_1200starcollect_p = achievement.getCurrentSteps();
                            }
                        }
                    }
                    ab.release();
                }
            });

            onSignInSucceeded();
        }
    }

    /**
     * Wraps handleException, so a failed request for a Play Games screen intent shows a dialog
     * naming which screen failed.
     */
    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, string);
            }
        };
    }

    /**
     * Drops the account, the Games clients and the Firebase session, then reports a login failure
     * to native code. Both an explicit sign-out and a failed silent sign-in end here.
     */
    private void onDisconnected() {

        mSignedInAccount = null;
        mAchievementsClient = null;
        mLeaderboardsClient = null;


        // Once Firebase is signed out, saveFile and saveFile2 find no user, so uploads stop until
        // the next Firebase sign-in.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signOut();

        onSignInFailed();

    }

    /**
     * Reached from MSG_GOOLOGIN after the network check passes; the sign-in intent is started
     * directly, with no silent attempt first.
     */
    public void beginUserInitiatedSignIn() {

        startSignInIntent();
    }

    /**
     * Entry point for native commands. It parses the JSON, reads cmd and posts the matching
     * handler code, copying any parameters into the message bundle, while the actual work happens
     * later in handleMessage. The returned JSON is "{}" whenever cmd was read, even for an unknown
     * command or bad parameters; it carries ret_code 50001 only when the text is not JSON or has
     * no cmd.
     */
    public String mxPlayGameMessage(String message) {
        JSONObject retMessage = new JSONObject();

        JSONObject jMessage = null;
        try {
            jMessage = new JSONObject( message );

            String command = jMessage.getString(PLAYGAME_KEY_COMMAND);

            if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGIN)) {
                try {
                    Message msg = Message.obtain(handler, MSG_GOOLOGIN);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGOUT)) {
                try {
                    Message msg = Message.obtain(handler, MSG_GOOLOGOUT);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD)) {
                try {
                    Message msg = Message.obtain(handler, MSG_LEADERBOARD);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_1)) {
                try {
                    // Each branch catches its own exceptions, so a missing or non-numeric value
                    // drops just that command and sends no reply.
                    int value  = jMessage.getInt(PLAYGAME_KEY_DATA);
                    Message msg = Message.obtain(handler, MSG_LEADERBOARD_1);
                    Bundle hBundle = new Bundle();
                    hBundle.putInt("data", value);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_2)) {
                try {
                    int value  = jMessage.getInt(PLAYGAME_KEY_DATA);
                    Message msg = Message.obtain(handler, MSG_LEADERBOARD_2);
                    Bundle hBundle = new Bundle();
                    hBundle.putInt("data", value);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_3)) {
                try {
                    int value  = jMessage.getInt(PLAYGAME_KEY_DATA);
                    Message msg = Message.obtain(handler, MSG_LEADERBOARD_3);
                    Bundle hBundle = new Bundle();
                    hBundle.putInt("data", value);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_4)) {
                try {
                    int value  = jMessage.getInt(PLAYGAME_KEY_DATA);
                    Message msg = Message.obtain(handler, MSG_LEADERBOARD_4);
                    Bundle hBundle = new Bundle();
                    hBundle.putInt("data", value);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT)) {
                try {
                    Message msg = Message.obtain(handler, MSG_ACHIEVEMENT);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT)) {
                try {
                    // kind names an achievement by its resource name, and subvalue is the absolute
                    // step count, not an increment.
                    String kind  = jMessage.getString(PLAYGAME_KEY_DATA);
                    int step  = jMessage.getInt(PLAYGAME_KEY_SUB_DATA);

                    Message msg = Message.obtain(handler, MSG_ACHIEVEMENT_UNLOCK);
                    Bundle hBundle = new Bundle();
                    hBundle.putString("kind", kind);
                    hBundle.putInt("step", step);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE)) {
                try {
                    Message msg = Message.obtain(handler, MSG_INVITE);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW)) {
                try {
                    Message msg = Message.obtain(handler, MSG_INVITE_VIEW);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }

            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK)) {
                try {
                    Message msg = Message.obtain(handler, MSG_LOGININVITEOK);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }

            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK)) {
                try {
                    Message msg = Message.obtain(handler, MSG_GAMEINVITEOK);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }

            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH)) {
                try {
                    Message msg = Message.obtain(handler, MSG_GAMESTART);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH)) {
                try {
                    Message msg = Message.obtain(handler, MSG_GAMEEND);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_GAMESTART)) {
                try {
                    Message msg = Message.obtain(handler, MSG_GAMESCENESTART);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }

            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA)) {
                try {
                    // value carries the whole main save text; handleMessage stores it and may
                    // upload it.
                    String saveString  = jMessage.getString(PLAYGAME_KEY_DATA);
                    Message msg = Message.obtain(handler, MSG_CHANGEJAVADATA);
                    Bundle hBundle = new Bundle();
                    hBundle.putString("msg", saveString);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }

            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA_second)) {
                try {
                    String saveString  = jMessage.getString(PLAYGAME_KEY_DATA);
                    // filename selects both the cloud object name and, through getFileIndex, the
                    // flag slot.
                    String filename  = jMessage.getString("filename");
                    Message msg = Message.obtain(handler, MSG_CHANGEJAVADATA_second);
                    Bundle hBundle = new Bundle();
                    hBundle.putString("msg", saveString);
                    hBundle.putString("filename", filename);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }

            else if (command.equals(PLAYGAME_VALUE_COMMAND_GOO_REQUEST_ITEMPRICE)) {
                try {
                    // Example: pids [{"pid":"a"},{"pid":"b"}] gives the list [a, b]. A single
                    // element without pid aborts the whole request.
                    String saveString  = jMessage.getString("pids");
                    ArrayList<String> sList = new ArrayList<String>();
                    JSONArray array = new JSONArray(saveString);
                    for (int i = 0 ; i < array.length() ; i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        sList.add(obj.getString("pid"));
                    }


                    Message msg = Message.obtain(handler, MSG_REQ_ITEMPRICE);
                    Bundle hBundle = new Bundle();
                    hBundle.putStringArrayList("data", sList);
                    msg.setData(hBundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            try {
                retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        return retMessage.toString();
    }

    /**
     * The save and price paths send their payloads to native through here: the inner JSON text is
     * nested as the rmsg string under cmd onsetdata with ret_code 0, so native has to parse rmsg a
     * second time. The call is queued to the GL thread and returns before native sees the data.
     */
    public void setData(String sendData)
    {
        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_SETDATA);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
            retMessage.put(PLAYGAME_KEY_MESSAGE, sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity)activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
            }
        });
    }

    /**
     * Marks the session as disconnected even when offline, but reports the failure to native only
     * when the silent network check passes.
     */
    public void onSignInFailed() {
        m_bDisconnected = true;
        dismissSpinner();
        if (!JniMethods.checkNetSilent()) {
            return;
        }

        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_FAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity)activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
            }
        });
    }

    /**
     * The disconnected flag is cleared first, so uploads are allowed even when the reply is
     * skipped because the device is offline.
     */
    public void onSignInSucceeded() {
        m_bDisconnected = false;
        dismissSpinner();
        if ( loginname == null ) {
            loginname = "local";
        }

        if (!JniMethods.checkNetSilent())
            return;

        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity)activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
            }
        });


    }

    /**
     * Unlike the login replies, this one is sent without a network check; MSG_GOOLOGOUT and
     * MSG_GOOLOGOUT_BACK both reach it.
     */
    public void onSignOut() {
        m_bDisconnected = true;

        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGOUT);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity)activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
            }
        });
    }

    /**
     * Reports an error text to native under the onerror command with ret_code 50001, after closing
     * the spinner.
     */
    public void onError(int responseCode, String message) {
        dismissSpinner();

        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_ONERROR);
            retMessage.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
            retMessage.put(PLAYGAME_KEY_MESSAGE, message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Cocos2dxActivity)activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
            }
        });
    }

    /**
     * Handles only RC_SIGN_IN and RC_UNUSED; results with any other request code pass through
     * without effect.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // A failed sign-in drops any session through onDisconnected, which also tells
                // native the login failed, and then shows the exception's text, or a generic text
                // when it has none.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = activity.getString(R.string.signin_other_error);
                }

                onDisconnected();

                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
        if (requestCode == RC_UNUSED) {
            dismissSpinner();

            // Only a result code equal to RC_INVITATION_INBOX leads to a logout here; any other
            // result just closes the spinner.
            if (responseCode != Activity.RESULT_OK && responseCode == RC_INVITATION_INBOX) {
                try {
                    Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }

                m_bDisconnected = true;
            }

        }

        if (!JniMethods.checkNetSilent()) return;

    }

    /**
     * Silent sign-in on every resume restores the session, the Games clients and the Firebase
     * downloads without any user action.
     */
    public void onResume() {
        signInSilently();
    }

    public void onStop() {

        // Clears the flag that keepScreenOn sets.
        stopKeepingScreenOn();
    }

    /**
     * Exchanges the server auth code for a Firebase credential. The downloads of the main save and
     * of scsave.dat start only on success. On failure nothing runs, so on a fresh install uploads
     * stay blocked and saveFile finds no Firebase user.
     */
    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        AuthCredential authCredential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
        mAuth.signInWithCredential(authCredential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            loadFile();
                            loadFile2("scsave.dat");
                        }
                    }
                });
    }

    /**
     * Uploads m_saveString as the main cloud save, once a Firebase user is signed in. It is gated
     * three ways beyond that. Uploads stay blocked until loadFile has either read the cloud copy or
     * been told there is none, so a fresh install does not overwrite an existing cloud save. After
     * one successful upload, no further uploads happen for the life of this object. While an upload
     * is running, new calls are dropped, not queued, so the newest m_saveString is not sent
     * afterwards.
     */
    void saveFile() {
        if (bCloudSaveRight == false) return;
        if (bCloudSaveCompleteOnce == true) return;
        if (bCloudSaving == true) return;

        // The in-progress flag is set only after a Firebase user is found, so returning early for
        // a missing user leaves later calls free to try again.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) return;
        bCloudSaving = true;
        String uid = user.getUid();

        // The bucket name is the fixed prefix plus the app's package name with its leading package
        // prefix removed. loadFile, saveFile2 and loadFile2 build it the same way, so all four
        // must be changed together.
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://evvolia-save-"+activity.getPackageName().replace("com.evvolia.", ""));
        StorageReference storageRef = storage.getReference();
        StorageReference saveRef = storageRef.child("user/" + uid + "/mxsave.dat");

        // Uploads the text's bytes in the default charset, the same charset loadFile uses to
        // decode a download.
        UploadTask uploadTask = saveRef.putBytes(m_saveString.getBytes());
        // A failure only clears the in-progress flag, so the next changeSaveData tries again; a
        // success also sets bCloudSaveCompleteOnce, which ends uploads for this instance.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                bCloudSaving = false;
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.d(TAG,  "saveFile onSuccess byte :" + taskSnapshot.getTotalByteCount() );
                bCloudSaveCompleteOnce = true;
                bCloudSaving = false;
            }
        });

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

            }
        });
    }

    /**
     * Downloads the main save once per install: it runs only while bFirstTime is true, and
     * bFirstTime is persisted as false after a successful read or a not-found answer. Any other
     * failure leaves bFirstTime and bCloudSaveRight as they were, so the next Firebase sign-in
     * tries again and uploads stay blocked in the meantime.
     */
    void loadFile() {
        if (bFirstTime == false) return;
        if (bCloudLoading == true) return;
        bCloudLoading = true;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Relies on the Firebase sign-in that triggered it having set a current user.
        FirebaseUser user = mAuth.getCurrentUser();
        String uid = user.getUid();

        FirebaseStorage storage = FirebaseStorage.getInstance("gs://evvolia-save-"+activity.getPackageName().replace("com.evvolia.", ""));
        StorageReference storageRef = storage.getReference();
        StorageReference saveRef = storageRef.child("user/" + uid + "/mxsave.dat");

        // A download larger than 1024 * 1024 = 1,048,576 bytes makes the task fail instead of
        // returning data.
        final long ONE_MEGABYTE = 1024 * 1024;
        saveRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The downloaded text replaces m_saveString and goes to native through
                // checkSaveData before the flags open the upload gate.
                m_saveString = new String(bytes);
                checkSaveData();
                bCloudLoading = false;
                bFirstTime = false;
                bCloudSaveRight = true;

                SharedPreferences preferences = activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("first", false);
                editor.putBoolean("write", true);
                // commit writes the preferences synchronously before returning, so the persisted
                // flags match the fields from this point on.
                editor.commit();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only a not-found answer counts as "no cloud save"; network or permission
                // failures keep uploads blocked.
                int errorCode = ((StorageException) e).getErrorCode();

                bCloudLoading = false;

                // No cloud save exists yet, so uploading is allowed from now on
                if (errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                    bFirstTime = false;
                    bCloudSaveRight = true;

                    SharedPreferences preferences = activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("first", false);
                    editor.putBoolean("write", true);
                    editor.commit();
                }

            }
        });
    }

    /**
     * Replaces any open spinner with a new "Please Wait" dialog and arms a one-shot timer that
     * closes it after 10 * 1000 = 10,000 ms, then cancels itself so its thread ends. Calls to
     * dismissSpinner from the sign-in and result paths can close it earlier.
     */
    public void showSpinner() {

        dismissSpinner();
        mProgressDialog = ProgressDialog.show(activity, "", "Please Wait", false);

        final Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                dismissSpinner();
                t.cancel();
            }
        };

        t.schedule(tt, 10*1000);
    }

    /**
     * Does nothing if no spinner has ever been shown; the reference is kept after dismissing.
     */
    public void dismissSpinner() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Paired with stopKeepingScreenOn, which onStop calls.
     */
    public void keepScreenOn() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public void stopKeepingScreenOn() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Maps the five known save file names to slots 0 to 4 of the _bub arrays. Any other name,
     * including an empty one, also gets 0, so it shares scsave.dat's flags and preference keys;
     * for example, "save9.dat" is refused while scsave.dat is uploading.
     */
    int getFileIndex(String filename) {
        int index = 0;
        if (filename.equals("scsave.dat")) {
            index = 0;
        }
        else if (filename.equals("save2.dat")) {
            index = 1;
        }
        else if (filename.equals("save3.dat")) {
            index = 2;
        }
        else if (filename.equals("save4.dat")) {
            index = 3;
        }
        else if (filename.equals("save5.dat")) {
            index = 4;
        }
        return index;
    }

    /**
     * Uploads one named save file to user/<uid>/<filename>. It is gated like saveFile, but per
     * slot, and it is also refused while disconnected. The slot index is recomputed from filename
     * at every use, including inside the callbacks.
     */
    void saveFile2(final String filename, byte[] byteData) {
        if (m_bDisconnected == true) return;
        if (bCloudSaveRight_bub[getFileIndex(filename)] == false) return;
        if (bCloudSaveCompleteOnce_bub[getFileIndex(filename)] == true) return;
        if (bCloudSaving_bub[getFileIndex(filename)] == true) return;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth == null) return;
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) return;
        // Set only after a user is found, so a missing user leaves the slot free for the next
        // call.
        bCloudSaving_bub[getFileIndex(filename)] = true;
        String uid = user.getUid();

        FirebaseStorage storage = FirebaseStorage.getInstance("gs://evvolia-save-"+activity.getPackageName().replace("com.evvolia.", ""));
        StorageReference storageRef = storage.getReference();
        StorageReference saveRef = storageRef.child("user/" + uid + "/"+filename);

        UploadTask uploadTask = saveRef.putBytes(byteData);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure frees the slot for a retry; a success closes the slot to further
                // uploads for the life of this instance.
                bCloudSaving_bub[getFileIndex(filename)] = false;
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                bCloudSaveCompleteOnce_bub[getFileIndex(filename)] = true;
                bCloudSaving_bub[getFileIndex(filename)] = false;
            }
        });

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

            }
        });
    }

    /**
     * Per-slot counterpart of loadFile. A downloaded file goes to native through syncLoadData with
     * its filename, instead of replacing m_saveString; here it is requested only for scsave.dat,
     * from the Firebase sign-in callback.
     */
    void loadFile2(final String filename) {
        if (bFirstTime_bub[getFileIndex(filename)] == false) return;
        if (bCloudLoading_bub[getFileIndex(filename)] == true) return;
        bCloudLoading_bub[getFileIndex(filename)] = true;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        String uid = user.getUid();

        FirebaseStorage storage = FirebaseStorage.getInstance("gs://evvolia-save-"+activity.getPackageName().replace("com.evvolia.", ""));
        StorageReference storageRef = storage.getReference();
        StorageReference saveRef = storageRef.child("user/" + uid + "/" + filename);

        final long ONE_MEGABYTE = 1024 * 1024;
        saveRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The data reaches native before the slot's flags change and the gate opens for
                // uploads.
                syncLoadData(filename, bytes, bytes.length);

                bCloudLoading_bub[getFileIndex(filename)] = false;
                bFirstTime_bub[getFileIndex(filename)] = false;
                bCloudSaveRight_bub[getFileIndex(filename)] = true;

                SharedPreferences preferences = activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("first_bub"+getFileIndex(filename), false);
                editor.putBoolean("write_bub"+getFileIndex(filename), true);
                editor.commit();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only a not-found answer opens the slot for uploads; any other failure leaves it
                // closed until a later sign-in tries again.
                int errorCode = ((StorageException) e).getErrorCode();
                bCloudLoading_bub[getFileIndex(filename)] = false;

                // No cloud save exists yet, so uploading is allowed from now on
                if (errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                    bFirstTime_bub[getFileIndex(filename)] = false;
                    bCloudSaveRight_bub[getFileIndex(filename)] = true;

                    SharedPreferences preferences = activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("first_bub"+getFileIndex(filename), false);
                    editor.putBoolean("write_bub"+getFileIndex(filename), true);
                    editor.commit();
                }

            }
        });
    }

    /**
     * Passes a downloaded save file to native as a checksavedata_second payload holding its text
     * and filename; the bytes are decoded in the default charset.
     */
    public void syncLoadData(String filename, byte[] data, int datasize)
    {
        final JSONObject retMessage = new JSONObject();
        try {
            String saveDataString = new String( data );
            retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA_second);
            retMessage.put(PLAYGAME_KEY_DATA, saveDataString);
            retMessage.put("filename", filename);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setData(retMessage.toString());
    }


    /**
     * The text is always stored. An upload is attempted only while signed in, and then subject to
     * saveFile's own gates.
     */
    public void changeSaveData(String data)
    {
        m_saveString = new String( data );
        if (m_bDisconnected == true) return;
        saveFile();
    }
    /**
     * Sends the current m_saveString and loginname to native as a checksavedata payload; loadFile
     * calls it right after a successful download.
     */
    public void checkSaveData()
    {
        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA);
            retMessage.put(PLAYGAME_KEY_DATA, m_saveString);
            retMessage.put(PLAYGAME_SETDATA_SETMYLOGINNAME_KEY_VALUE, loginname);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setData(retMessage.toString());
    }

    /**
     * Replaces PaymentManager's product list and starts its asynchronous price query; the prices
     * do not come back through this method.
     */
    public void getItemPriceData( ArrayList<String> list )
    {
        PaymentManager.getInstance(activity).resetmSkuIdList(list);
        PaymentManager.getInstance(activity).getSkuDetailsAsync();
    }

    public void setItemPriceData( String setItemPrice )
    {
        final JSONObject retMessage = new JSONObject();
        try {
            retMessage.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_SETITEMPRICE);
            retMessage.put(PLAYGAME_KEY_DATA, setItemPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setData(retMessage.toString());
    }



    /**
     * Static, so it holds no implicit reference to the listener. The weak reference lets the
     * listener be collected while messages are still queued, and messages that arrive after that
     * are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MxPlayGameMultiListener> mListener;

        public MyHandler(MxPlayGameMultiListener listener){
            mListener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            MxPlayGameMultiListener listener = mListener.get();
            if(listener != null){
                listener.handleMessage(msg);
            }
        }
    }
    /**
     * Created during construction, so it runs on the constructing thread's looper;
     * mxPlayGameMessage only posts to it, so native calls on other threads do not run the work
     * themselves.
     */
    private final MyHandler handler = new MyHandler(this);


    public int msgsndTotalLen = 0;
    public int msgrcvTotalLen = 0;
    public int payid = 0;
}
