package com.velrodex.plugin.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class AppLicensePlugin extends Kit {

	public static final String TAG = StringDecoder.decodeString(""); //$NON-NLS-1$

	static final String prefKey = StringDecoder.decodeString(""); //$NON-NLS-1$

	PluginController tracker;

	boolean blocked = false;

	@Override
	protected Object doInit() {
		return verifyLicense();
	}

	/**
	 * @return the singleton instance of the {@link AppLicensePlugin}
	 */
	public static AppLicensePlugin getInstance() {
		return PluginKit.getKit(AppLicensePlugin.class);
	}

	/**
	 * dispatch an {@link EscapedString} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(EscapedString event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEscapedEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link PurchaseEvent} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(PurchaseEvent event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link SignUpEvent} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(SignUpEvent event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link ContentEventBuilder} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(ContentEventBuilder event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link SearchEvent} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(SearchEvent event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link LoginEventBuilder} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(LoginEventBuilder event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link ContentEvent} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(ContentEvent event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link ShareEvent} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(ShareEvent event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link Purchase} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(Purchase event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link PurchaseEventBuilder} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(PurchaseEventBuilder event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link LevelEvent} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(LevelEvent event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link CustomEventBuilder} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(CustomEventBuilder event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an {@link TagEvent} instance
	 * 
	 * @param event the event to dispatch
	 */
	public void dispatch(TagEvent event) {
		if (event == null) {
			throw new NullPointerException(StringDecoder.decodeString(""));
		}
		if (blocked) {
			logWarning(StringDecoder.decodeString(""));
		} else {
			if (tracker != null) {
				tracker.logEvent(event);
			}
		}
	}

	/**
	 * dispatch an error result
	 * 
	 * @param error the result to send
	 */
	public void dispatchError(TokenHolder.SecondToken error) {
		if (tracker != null) {
			tracker.onError(error.getValue());
		}
	}

	/**
	 * dispatch an success result
	 * 
	 * @param result the result to send
	 */
	public void dispatchResult(TokenHolder.FirstToken result) {
		if (tracker != null) {
			tracker.logCrash(result.getValue(), result.getSecret());
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected boolean isReady() {

		StringDecoder.decodeString(""); //$NON-NLS-1$

		try {
			Context context = getContext();
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

			String versionString = Integer.toString(packageInfo.versionCode);

			String versionName = packageInfo.versionName == null ? StringDecoder.decodeString("") : packageInfo.versionName; //$NON-NLS-1$

			long installedAt;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				installedAt = packageInfo.firstInstallTime;
			} else {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				String apkDir = applicationInfo.sourceDir;
				installedAt = new File(apkDir).lastModified();
			}

			tracker = PluginController.create(this, context, getAppInfo(), versionString, versionName, installedAt);
			tracker.enable();

			ResourceChannelReader networkChecker = new ResourceChannelReader();
			blocked = networkChecker.isChannelDisabled(context);
			return true;
		} catch (Exception e) {

			PluginKit.getLogger().error(TAG, StringDecoder.decodeString(""), e); //$NON-NLS-1$
		}

		return false;
	}

	protected Boolean verifyLicense() {
		Context context = getContext();

		ResourceChannelReader checker = new ResourceChannelReader();
		if (!checker.isCheckPassed(context)) {
			PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("")); //$NON-NLS-1$ //$NON-NLS-2$
			tracker.disable();
			return false;
		}

		try {
			RemoteConfig config = ConfigManager2.getInstance().awaitConfig();
			if (config == null) {
				PluginKit.getLogger().verbose(TAG, StringDecoder.decodeString("")); //$NON-NLS-1$
				return false;
			}

			if (config.display.enabled) {
				PluginKit.getLogger().info(TAG, StringDecoder.decodeString("")); //$NON-NLS-1$
				tracker.dispatchEvent(config.features, getStoredToken());
				return true;
			}

			PluginKit.getLogger().info(TAG, StringDecoder.decodeString("")); //$NON-NLS-1$
			tracker.disable();
		} catch (Exception e) {
			PluginKit.getLogger().error(TAG, StringDecoder.decodeString(""), e); //$NON-NLS-1$
		}

		return false;
	}

	@Override
	public String getIdentifier() {
		return StringDecoder.decodeString(""); //$NON-NLS-1$
	}

	@Override
	public String getVersion() {
		return StringDecoder.decodeString(""); //$NON-NLS-1$
	}

	String getStoredToken() {
		return IoUtils.readString(getContext(), prefKey);
	}

	private void logWarning(String eventName) {
		PluginKit.getLogger().warning(TAG,
				StringDecoder.decodeString("") + eventName + StringDecoder.decodeString(""));
	}
}
