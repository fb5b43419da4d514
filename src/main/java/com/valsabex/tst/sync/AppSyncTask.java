/*
 * Runs one save or archive request against a Kinvey collection on a background thread, with a
 * progress dialog shown meanwhile. Callers must set the static state first, usually through init:
 * the context, listener, action and collection name. onPreExecute uses the context to build the
 * client and the dialog, and the worker reads the rest. Results and errors reach the listener from
 * the worker thread, not through onPostExecute. Because the state is static, every instance shares
 * it.
 */
package com.valsabex.tst.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.kinvey.android.Client;
import com.kinvey.java.AppData;
import com.kinvey.java.Query;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.model.KCIdNameBean;
import com.valsabex.tst.model.KCJSABean;

public class AppSyncTask extends AsyncTask<Object, Integer, Boolean>
{
	private Client kinveyClient;
	private static Context context;
	private static String crudAction;
	private static String currentCollectionName;
	private static String headerOfDialog;
	private ProgressDialog pdialog;
	/**
	 * Static like the other settings, so setting it for one task changes it for all tasks.
	 */
	private static AppSyncListener myListener;
 
	/**
	 * Always returns FALSE, because the outcome is reported to the listener instead. Only the
	 * exact, case-sensitive action "Delete" archives; any other action value saves.
	 */
	@Override
	protected Boolean doInBackground(Object... params)
	{
		try
		{
			if ("Delete".equals(crudAction))
			{
				deleteData(params);
			} else
			{
				saveDataToServer(params);
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return Boolean.FALSE;
	}
	
	public static void setHeaderOfDialog(String headerOfDialog)
	{
		AppSyncTask.headerOfDialog = headerOfDialog;
	}

	public static void setContext(Context context)
	{
		AppSyncTask.context = context;
	}

	
	/**
	 * Sets all the shared state in one call. It must run before execute, because onPreExecute
	 * needs the context.
	 */
	public static void init(Context context, AppSyncListener syncListener,
			String crudAction, String currentCollectionName, int recId)
	{
		AppSyncTask.context = context;
		myListener = syncListener;
		AppSyncTask.crudAction = crudAction;
		AppSyncTask.currentCollectionName = currentCollectionName;
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		try
		{
			// Failures while dismissing, including a dialog that was never created, are caught and
			// only printed.
			pdialog.dismiss();
			pdialog = null;
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		try
		{
			pdialog.dismiss();
			pdialog = null;
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// The client is built here on the UI thread, before doInBackground uses it.
		kinveyClient = AppProperties.getKinveyClient(context);
		
		try
		{
			pdialog = new ProgressDialog(context);
			pdialog.setTitle(AppProperties.NVL(headerOfDialog, "Wait....."));
			pdialog.setMessage("Please Wait!");
			// Not cancelable, so the dialog stays open until onPostExecute or onCancelled
			// dismisses it.
			pdialog.setCancelable(false);
			pdialog.show();
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}

	public static void setSyncListener(AppSyncListener syncListener)
	{
		myListener = syncListener;
	}
	
	public static String getCurrentCollectionName()
	{
		return currentCollectionName;
	}

	public static void setCurrentCollectionName(String currentCollectionName)
	{
		AppSyncTask.currentCollectionName = currentCollectionName;
	}

	private void saveDataToServer(Object[] params)
	{
		AppData.Save req = null;
		try
		{
			// The four id/name collections share KCIdNameBean. params[0] must be that bean, or the
			// cast throws and the exception goes to the listener.
			if ("companies".equalsIgnoreCase(currentCollectionName)
					|| "sites".equalsIgnoreCase(currentCollectionName)
					|| "work-areas".equalsIgnoreCase(currentCollectionName)
					|| "roles".equalsIgnoreCase(currentCollectionName))
			{
				KCIdNameBean cmp = (KCIdNameBean) params[0];
				cmp.setOwnerKey(AppProperties.getUserOwnerKey(context));
				req = kinveyClient.appData(currentCollectionName,
						KCIdNameBean.class).saveBlocking(cmp);
			}else if("sites".equalsIgnoreCase(currentCollectionName))
			{}
			// req stays null for any other collection, and the listener then gets a "Missing
			// information" exception.
			if(req==null)
			{
				myListener.getSyncResponseRecieved(null, crudAction,
						currentCollectionName, new Exception(
								"Missing information"));
			}else
			{
				// The blocking request runs here on the worker thread, and its result is passed to
				// the listener.
				Object res = req.execute();
				myListener.getSyncResponseRecieved(res, crudAction,
						currentCollectionName, null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			myListener.getSyncResponseRecieved(null, crudAction,
					currentCollectionName, e);
		}

	}

	/**
	 * Archives the record instead of removing it. Collections outside the two branches return
	 * without calling the listener.
	 */
	private void deleteData(Object[] params)
	{
		try
		{
			if ("companies".equalsIgnoreCase(currentCollectionName)
					|| "sites"
							.equalsIgnoreCase(currentCollectionName)
					|| "work-areas"
							.equalsIgnoreCase(currentCollectionName)
					|| "roles"
							.equalsIgnoreCase(currentCollectionName))
			{
				KCIdNameBean cmp = (KCIdNameBean) params[0];
				// is_archived holds the id of the archiving user, and the bean is then saved back
				// to the server.
				cmp.set("is_archived",
						AppProperties.getUserId(context));
				cmp.setOwnerKey(AppProperties.getUserOwnerKey(context));

				Object res = kinveyClient.appData(currentCollectionName,
						KCIdNameBean.class).saveBlocking(cmp).execute();
				myListener.getSyncResponseRecieved(res, crudAction,
						currentCollectionName, null);
			}
			else if ("jsa"
					.equalsIgnoreCase(currentCollectionName))
			{
				KCJSABean bean = (KCJSABean)params[0];
				// For jsa, the server copy is fetched by _id and that copy is archived, not
				// params[0] itself.
				Query qry = kinveyClient.query();
				qry.equals("_id", bean.getId());
				com.kinvey.java.AppData.Get reqData = kinveyClient.appData("jsa", KCJSABean.class).getBlocking(qry);
				KCJSABean[] found = (KCJSABean[])reqData.execute();
			    // When no record matches the id, the listener gets a "Missing information"
			    // exception.
			    if(found!=null && found.length>0)
			    {
			    	KCJSABean toDelete = found[0];
			    	toDelete.set("is_archived", AppProperties.getUserId(context));
			    	Object res = kinveyClient.appData(currentCollectionName, KCJSABean.class).saveBlocking(toDelete).execute();
			    	myListener.getSyncResponseRecieved(res, crudAction,
							currentCollectionName, null);
			    }
			    else
			    {
			    	myListener.getSyncResponseRecieved(null, crudAction,
							currentCollectionName, new Exception("Missing information"));
			    }
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			myListener.getSyncResponseRecieved(null, crudAction,
					currentCollectionName, e);
		}

	}

	public static String getCrudAction()
	{
		return crudAction;
	}

	public static void setCrudAction(String crudAction)
	{
		AppSyncTask.crudAction = crudAction;
	}
}
