/*
 * Runnable that fetches an XML version description over HTTP, compares its version with the
 * installed version name, and posts a code to a Handler that shows a toast or an update dialog.
 * Choosing update starts a download thread that writes the APK to external storage. While it runs,
 * a Timer thread broadcasts the progress held in the shared size and down fields. The thread then
 * checks that the archive's package and signatures match the installed app before launching the
 * installer. run must be called off the main thread because it does network I/O. The object must
 * be constructed on a thread with a Looper, which the Handler binds to.
 */
package com.lanmedex.bubble.bluehole.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanmedex.bubble.bluehole.entity.UpdataInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class CheckVersionTask implements Runnable {

	Context ctx;

	String versionName;

	UpdataInfo info;
	InputStream is;

	String from;
	/**
	 * size and down are written by the download loop and read once a second by the timer task; st
	 * is volatile so that its change to false in getFileFromServer's finally block reaches the
	 * timer thread.
	 */
	int size = 0;
	int down = 0;
	volatile boolean st = true;
	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * Message codes for the handler; the literal 100 is the "already up to date" code, which is
	 * only posted when from is "setting".
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;

	/**
	 * 构造函数 context 传递Activity的this引用，用来显示对话框的 from 是从哪个Activity过来的。
	 * from 为 "setting" 时表示从设置页面过来
	 */
	public CheckVersionTask(Context ctx, String from) {
		this.ctx = ctx;
		this.from = from;
	}

	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so toasts and dialogs
	 * below run there even though run posts from a worker thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_NONEED:
				break;
			case UPDATA_CLIENT:
				// from must not be null, or equals throws here; the settings page gets its own
				// yes/cancel dialog without the forced-update option.
				if (from.equals("setting")) {
					showUpdataDialog1();
				} else {
					// 假如更新参数是1，说明强制更新 0 是不强制
					if (Integer.valueOf(info.getDescription()) == 0) {
						// Both branches open the same dialog, which makes the optional or forced
						// choice itself; description must parse as an integer, or Integer.valueOf
						// throws.
						showUpdataDialog();
					} else {
						showUpdataDialog();
					}

				}
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(ctx, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
				break;
			case SDCARD_NOMOUNTED:
				break;
			case DOWN_ERROR:
				Toast.makeText(ctx, "下载新版本失败", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				Toast.makeText(ctx, "当前已是最新版", Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	public void run() {

		// 当前应用的版本名
		versionName = String.valueOf(VersionName.getAppVersionName(ctx));

		try {
			// 把version.xml放到网络上，然后获取文件信息
			String path = ContentsUtils.version_number;
			URL url = new URL(path);
			// 获取联接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The five-second limit applies only to connecting.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}
			// 解析xml文件
			info = UpdataInfoParser.getUpdataInfo(is);
			Log.e("版本号：", info.getVersion());
			Log.e("状态", info.getDescription());
			Log.e("信息", info.getUrl());
			Log.e("下载地址", info.getDown());
			Log.e("——————", "——————");
			// 版本判断
			if (info.getVersion().equals(versionName)) {
				Log.e("TGA", "当前已是最新版");
				// Outside the settings page an up-to-date check stays silent.
				if (from.equals("setting")) {
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				}
			} else {
				Log.e("TGA", "当前版本过旧,请更新 ");
				Message msg = new Message();
				msg.what = UPDATA_CLIENT;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any failure in connecting, parsing or reading info lands here and shows the "failed
			// to get update info" toast.
			Message msg = new Message();
			msg.what = GET_UNDATAINFO_ERROR;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/*
	 * 
	 * 弹出对话框通知用户更新程序
	 * 
	 * 弹出对话框的步骤： 1.创建alertDialog的builder. 2.要给builder设置属性, 对话框的内容,样式,按钮
	 * 3.通过builder 创建一个对话框 4.对话框show()出来
	 */
	protected void showUpdataDialog() {
		// The message shown is the text from info.getUrl(). A description of 0 gives update and
		// ignore buttons; any other number gives a single update button.
		AlertDialog.Builder builer = new AlertDialog.Builder(ctx,
				AlertDialog.THEME_HOLO_LIGHT);
		builer.setTitle("版本升级");
		builer.setMessage(info.getUrl());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		if (Integer.valueOf(info.getDescription()) == 0) {
			// 再给builder设置按钮,更新,忽略
			builer.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk();
				}
			});
			// 点击取消按钮啥也不做
			builer.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			// 强制更新，只给一个更新按钮
			builer.setPositiveButton("好，那我就更新一下!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk();
				}
			});

		}

		AlertDialog dialog = builer.create();
		// With cancel disabled, the back key cannot close the dialog, so in forced mode the update
		// button is the only way out.
		dialog.setCancelable(false);
		dialog.show();

	}

	// 只是单纯地更新,设置页面时的弹框
	protected void showUpdataDialog1() {
		// Used from the settings page; always offers update or cancel, whatever the description
		// value.
		AlertDialog.Builder builer = new AlertDialog.Builder(ctx,
				AlertDialog.THEME_HOLO_LIGHT);
		builer.setTitle("检查更新");
		builer.setMessage("当前版本不是最新版本,是否更新？");

		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("TAG", "下载apk,更新");
				downLoadApk();
			}
		});
		// 点击取消按钮啥也不做
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builer.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/*
	 * 从服务器下载新的apk
	 */
	protected void downLoadApk() {
		
		// Runs on the dialog's click thread; the start broadcast goes out before the download
		// thread exists.
		Toast.makeText(ctx, "开始下载...", Toast.LENGTH_SHORT).show();
		// 已经开始
		Intent intent0 = new Intent(ContentsUtils.DOWN_APP_DOWN_START);
		ctx.sendBroadcast(intent0);

		// The transfer runs on a new thread because network I/O is not allowed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// When external storage is not mounted, getFileFromServer returns null,
					// file.exists() then throws, and the catch block posts DOWN_ERROR.
					File file = getFileFromServer(info.getDown());
					if (file.exists()) {
						// An archive whose package or signatures differ from the installed app is
						// deleted and reported as a download failure, so it is never handed to the
						// installer.
						if (!matchesInstalledSignature(file)) {
							file.delete();
							Message msg = new Message();
							msg.what = DOWN_ERROR;
							handler.sendMessage(msg);
							return;
						}
						// The completion broadcast and the install request follow the download by
						// three seconds.
						Thread.sleep(3000);
						Intent intent1 = new Intent(
								ContentsUtils.DOWN_APP_OK);
						ctx.sendBroadcast(intent1);

						installApk(file);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/*
	 * 安装新的apk 也就是把安装包中的 xxx.apk 安装上就OK了 安装参考： intent= new intent();
	 * intent.setAction(Intent.ACTION_VIEW)
	 * .setDataAndType(uri,"application/vnd.android.package-archive"); -*.apk
	 * startActivity()-------下载文件
	 * 
	 */
	private boolean matchesInstalledSignature(File file) {
		// Returns false when the archive cannot be parsed, has no signatures, or declares another
		// package name.
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !ctx.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same length and order and equal Signature objects at each
			// index, so a single extra or reordered signature fails the check.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system package installer through an ACTION_VIEW intent typed as an
	 * APK.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * Streams the URL into a file named app_package in the external storage root, replacing any
	 * earlier copy, and returns null when storage is not mounted.
	 */
	public File getFileFromServer(String path) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			InputStream is = conn.getInputStream();
			// Environment.getExternalStorageDirectory()获取外部存储根目录
			File file = new File(Environment.getExternalStorageDirectory(),
					ContentsUtils.app_package);
			// A throw before the try block below, such as from opening the stream or the file,
			// leaves the timer unstarted and st unchanged.
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len = 0;// 本次读取的长度
			int chang = 0;// 已下载的文件长度
			// The timer starts before the first read, so its first tick, right away, can broadcast
			// size 0 and down 0.
			timer();
			try {
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				chang = chang + len;
				// 文件总长和当前下载量
				size = conn.getContentLength();
				// down is the running byte total: reads of 1024, 1024 and 500 bytes leave it at
				// 2548. size is the server's Content-Length, which is -1 when unknown.
				down = chang;

			}
			} finally {
			// Runs on success and on failure, so the timer stops on its next tick and all three
			// streams are closed.
			st = false;
			fos.close();
			bis.close();
			is.close();
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Every second, from the moment it is scheduled, broadcasts DOWN_APP_LEN with size and down as
	 * string extras. On the first tick after st turns false, it cancels its own Timer instead.
	 */
	public void timer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (st == false) {
					mTimer.cancel();
					Log.e("timer", "关闭定时任务");
				} else {
					Intent intent = new Intent(ContentsUtils.DOWN_APP_LEN);
					intent.putExtra("size", String.valueOf(size));
					intent.putExtra("down", String.valueOf(down));
					ctx.sendBroadcast(intent);
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}
}
