/*
 * This Application subclass runs once per process to start the map SDK, the image loader, the
 * ActiveAndroid database and the crash handler, and it stores itself in a static field so other
 * code can reach an application context. It also holds process-wide session state in public static
 * fields such as the user, token, counters and service flags, and its static getters and setters
 * only read and write those fields. Because this state is static, it lasts only as long as the
 * process, and restartApp throws it all away by killing the process after it launches the init
 * screen.
 */
package com.lanmedex.bubble.bluehole.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.baidu.mapapi.SDKInitializer;
import com.lanmedex.bubble.bluehole.activity.init.InitActivity_;
import com.lanmedex.bubble.bluehole.entity.User;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.entity.UserToken;
import com.lanmedex.bubble.bluehole.exception.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;


import org.jivesoftware.smack.XMPPConnection;

/**
 * 程序入口类
 *
 */
public class MyApplication extends Application {
    /**
     * This is null until onCreate runs, so getInstance and restartApp depend on the application
     * having been created first.
     */
    private static MyApplication mApplication;
    public static UserBase userBase;
    public static User user;
    public static String baseId;
    public static UserToken token;
    public static String userCode;
    public static String userName;
    public static String challengeName;
    public static String challengeHeadImage;
    public static String jifen;
    public static String phaseName;
    public static Integer exp;
    public static String minaService = "close";
    public static XMPPConnection xmppConnection;
    public static Boolean isLogOut;
    /**
     * It starts at 0 instead of null, so code that unboxes it before any update still gets a
     * number.
     */
    public static Integer unreadMessages = 0;
    public static String loginStatus = "loginSuccess";
    public static float rangNum = 10;
    public static int geoTableId =117482;
    public static String LBS_KEY = "YOUR_LBS_KEY";
    public static final int MAX_SIZE = 6;
    /**
     * ARG_PHOTO_LIST and RES_PHOTO_LIST hold the same string, so an extra written under one key is
     * read back under the other.
     */
    public static final String ARG_PHOTO_LIST = "com.lanmedex.bubble.bluehole.PHOTO_LIST";
    public static final String RES_PHOTO_LIST = "com.lanmedex.bubble.bluehole.PHOTO_LIST";
    public static final int RESULT_CHANGE = 10010;

    public static String getChallengeName() {
        return challengeName;
    }

    public static void setChallengeName(String challengeName) {
        MyApplication.challengeName = challengeName;
    }

    public static String getChallengeHeadImage() {
        return challengeHeadImage;
    }

    public static void setChallengeHeadImage(String challengeHeadImage) {
        MyApplication.challengeHeadImage = challengeHeadImage;
    }


    public static String getMinaService() {
        return minaService;
    }

    public static void setMinaService(String minaService) {
        MyApplication.minaService = minaService;
    }

    public static Integer getExp() {
        return exp;
    }

    public static void setExp(Integer exp) {
        MyApplication.exp = exp;
    }

    public static String getPhaseName() {
        return phaseName;
    }

    public static void setPhaseName(String phaseName) {
        MyApplication.phaseName = phaseName;
    }

    public static String getJifen() {
        return jifen;
    }

    public static void setJifen(String jifen) {
        MyApplication.jifen = jifen;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before any SDK is initialised, so getInstance already returns it
        // while those initialisers run.
        mApplication = this;
        // Each new process starts in the logged-out state, whatever the previous process left
        // behind.
        isLogOut = true;
        SDKInitializer.initialize(this);
        initImageLoader(getApplicationContext());
        // ActiveAndroid is set up here once, before any activity can query or save entities.
        ActiveAndroid.initialize(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);


    }

    public static MyApplication getInstance() {
        return mApplication;
    }


    /**
     * 初始化ImageLoader
     */
    private static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .memoryCacheSize(1024 * 1024 * 16)
                        .memoryCacheSizePercentage(13)
                        .diskCacheSize(50 * 1024 * 1024)
                        .diskCacheFileCount(100)
                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .defaultDisplayImageOptions(options)
                        .writeDebugLogs()
                        .build();
        ImageLoader.getInstance().init(config);
        // This runs only after the global ImageLoader has been configured.
        ImageManager.init();
    }


    public static UserBase getUserBase() {
        return userBase;
    }

    public static void setUserBase(UserBase user) {
        MyApplication.userBase = user;
    }

    /**
     * If a User already exists, it is reused and only its code, account and password are
     * overwritten, so fields set earlier are kept. A new User is created only when none exists
     * yet.
     */
    public static void initUser(String userCode, String account, String pwd) {
        if (MyApplication.user == null) {
            MyApplication.user = new User();
        }
        MyApplication.user.setUserCode(userCode);
        MyApplication.user.setAccount(account);
        MyApplication.user.setPassword(pwd);
    }


    /**
     * This returns the same static user that setUser and initUser write.
     */
    public static User getUser_2() {
        return user;
    }

    public static void setUser(User user) {
        MyApplication.user = user;
    }

    public static String getBaseId() {
        return baseId;
    }

    public static void setBaseId(String baseId) {
        MyApplication.baseId = baseId;
    }

    public static void restartApp() {
        // The activity is started from the application context rather than from an activity, which
        // is why the new-task flag below is required.
        Intent intent = InitActivity_.intent(mApplication).get();
        //与正常页面跳转一样可传递序列化数据,在Launch页面内获得
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("error", true);
        mApplication.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid()); //结束进程
        // System.exit is a second way to end the process in case killProcess has not already
        // stopped execution.
        System.exit(1);
    }

}
