/*
 * Resolves a native app's configuration, creates the plugin class that the configuration names by
 * reflection, and hands that plugin a copy of the app's identity fields so it can start or
 * uninstall the app. Both launch and uninstallNativeApp follow the same path: they read the
 * "native" config for the app id through AppCenterManager.getAPPConfig, call instantiatePlugin,
 * copy id, app id, name and avatar into an MXAppInfo, and then call the plugin. If the class
 * cannot be loaded or is not an MXPlugin, nothing happens and no listener is told.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

public class NativePluginExcutor
{
	private static NativePluginExcutor instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static NativePluginExcutor getInstance()
	{
		if(instance == null){
			instance = new NativePluginExcutor();
		}
		return instance;
	}

	/**
	 * Loads the named class and instantiates it if it is an MXPlugin.
	 *
	 * @param pluginClass            The plugin class name
	 */
	private MXPlugin instantiatePlugin(String pluginClass)
	{
		MXPlugin plugin = null;
		try
		{
			Class<?> c = null;
			// A null or empty class name leaves c null, so the method returns null without trying
			// to load anything.
			if ((pluginClass != null) && !("".equals(pluginClass)))
			{
				c = Class.forName(pluginClass);
			}
			// The isAssignableFrom check rejects classes that are not MXPlugin types before the
			// cast. newInstance needs an accessible no-argument constructor. Any failure, such as
			// ClassNotFoundException or an instantiation error, is caught below and turns into a
			// null result.
			if (c != null && MXPlugin.class.isAssignableFrom(c))
			{
				plugin = (MXPlugin) c.newInstance();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Error adding plugin " + pluginClass + ".");
		}
		return plugin;
	}

	public void launch(Context context, AppInfo info, AppCenterManager.OnAPPLaunchListener listener, String conversionID)
	{
		// The launcher class name and its parameter string both come from this one config entry.
		AppConfig config = AppCenterManager.getAPPConfig(context, "native", info.getApp_id(), false);
		String launcherClassName = config.getLauncher();
		String launcherParams = config.getLauncher_params();
		MXPlugin plugin = instantiatePlugin(launcherClassName);
		MXAppInfo appInfo = new MXAppInfo();
		appInfo.setId(info.getId());
		appInfo.setAppID(info.getApp_id());
		appInfo.setName(info.getName());
		appInfo.setAvatarUrl(info.getAvatarUrlForCopy());
		if (plugin != null)
		{
			plugin.start(context, appInfo, launcherParams, conversionID);
		}
	}

	public void uninstallNativeApp(Context context, AppInfo app)
	{
		AppConfig config = AppCenterManager.getAPPConfig(context, "native", app.getApp_id(), false);
		// The uninstaller is the class named as the launcher in the same "native" config entry.
		String uninstallerClassName = config.getLauncher();
		MXPlugin plugin = instantiatePlugin(uninstallerClassName);
		MXAppInfo appInfo = new MXAppInfo();
		appInfo.setId(app.getId());
		appInfo.setAppID(app.getApp_id());
		appInfo.setName(app.getName());
		appInfo.setAvatarUrl(app.getAvatarUrlForCopy());
		if (plugin != null)
		{
			plugin.uninstall(context, appInfo);
		}
	}
}
