/*
 * Runs the login page. changeControlDisplay fills app.citylist from the cached file, the bundled
 * asset or the server, and sets HomepageInitFinish. setViewControlListener wires the login and
 * register buttons. A login click sends MSG_LOGIN and starts an asynchronous Protocal_login_2 call
 * whose result reaches loginListener. loadDelayControlData makes a separate blocking login by
 * device identifier, tries up to three times, and turns the answer into handler messages. The
 * shared app.isLoging flag blocks overlapping login clicks.
 */
package com.ixrelia.fytmobile.processors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.HomepageActivity;
import com.ixrelia.fytmobile.activities.Homepage_Registe_Activity;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.SharedPreferencesStrings;
import com.ixrelia.fytmobile.interfaces.CommMessage;
import com.ixrelia.fytmobile.interfaces.ViewControlInterface;
import com.ixrelia.fytmobile.protocals.ProtocalDownloadFinishedListener;
import com.ixrelia.fytmobile.protocals.Protocal_BaseClass;
import com.ixrelia.fytmobile.protocals.Protocal_login;
import com.ixrelia.fytmobile.protocals.Protocal_login_2;
import com.ixrelia.fytmobile.protocals.Protocal_provCityList;
import com.ixrelia.fytmobile.toolkit.IOTools;
import com.ixrelia.fytmobile.toolkit.NetworkTools;
import com.ixrelia.fytmobile.toolkit.WidgetTools;
import com.ixrelia.fytmobile.toolkit.XMLParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**  
* 房源登陆页面的业务逻辑处理
*/
public class HomepageRootLoginProcesser implements ViewControlInterface{
	/**
	 * Static, so shared by every instance; it is false from setViewControlListener until
	 * changeControlDisplay obtains a city list.
	 */
	public static boolean HomepageInitFinish=false;//首页城市列表是否已加载完成
    //应用程序单体对象
    private FytApplication app = null;
    //当前Activity对象  
    private Activity activity = null;
    //UI线程的消息管理对象
    private Handler handler = null;
    //当前页面ViewGroup对象
    private ViewGroup page_view = null;
    
    //城市编码
    public String cityCode="";

    public HomepageRootLoginProcesser(Activity activity,Handler handler,ViewGroup page_view) {
        //1.初始化应用程序单体对象
        app = (FytApplication)activity.getApplication();
        //2.当前Activity对象
        this.activity = activity;
        //3.当前界面的ViewGroup对象
        this.page_view = page_view;
        //4.UI线程的消息管理对象
        this.handler = handler;
    }
    

	public boolean setViewControlListener() {
		boolean result = false;
		
        //1.进阶检查
        if(app==null || activity==null || handler==null ||page_view ==null)
            return false;
        // Reset each time listeners are wired, so a later changeControlDisplay call decides it
        // afresh.
        HomepageInitFinish=false;//重置此标志
        //1.获取用户登录页面上的用户点击按钮对象,并添加按钮监听器
        Button btn_login=(Button)page_view.findViewById(R.id.btn_homepage_login);
        //2.通过判断按钮对象生成状态，判断业务操作是否可以继续进行，如果不是，返回false
        if(btn_login==null)
            return false;
        View.OnClickListener ButtonListener=new View.OnClickListener() {
            
            
            public void onClick(View v) {
                //获取被点击的id
                int id=v.getId();
                switch (id) {
                //若是房源登陆按钮被点击
                case R.id.btn_homepage_login:{
                    // Clicks are ignored while a login is running; loginListener clears the flag
                    // when the result arrives.
                    if(!app.isLoging){
                        app.isLoging = true;
                        
                        //从页面获取登陆数据
                        EditText tf_uid=((EditText)activity.findViewById(R.id.edit_userid));
                        EditText tf_pwd=((EditText)activity.findViewById(R.id.edit_pwd));
                        String uid=tf_uid.getText().toString();
                        String pwd=tf_pwd.getText().toString();
                        // Both fields must be non-empty; the flag is released so the user can try
                        // again.
                        if(uid.length()<=0 || pwd.length()<=0){
                        	WidgetTools.MessageBox(activity, "请输入用户名和密码", new boolean[]{true});
                        	app.isLoging = false;
                        } else {
                        	handler.sendEmptyMessage(HomepageActivity.MSG_LOGIN);
                        	
                            // The saved city name falls back to the str_qingdao resource; this
                            // needs app.citylist, which changeControlDisplay sets.
                            String city=app.citylist.getCityCode(app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, activity.getString(R.string.str_qingdao)));
                            app.cityCode = city;
                            
                            Protocal_login_2 login = new Protocal_login_2();
                            // The listener is set before the call, so the result always reaches
                            // loginListener.
                            login._listener=loginListener;
                            login.logInWithUID(uid,pwd,city);
                        }
                    }
                }
                    break;
                //若是房源注册按钮被点击
                case R.id.btn_homepage_registe:{
                	Intent intent = new Intent(activity,Homepage_Registe_Activity.class);
                	// Request code 101; the activity handles the result.
                	activity.startActivityForResult(intent, 101);
                }
                    break;
                default:
                    break;
                }
            }
        };
        
        // Kept in a field so that loadDelayControlData can attach it again when auto-login is on.
        loginButtonListener = ButtonListener;
        //添加房源登陆按钮点击监听器
        btn_login.setOnClickListener(ButtonListener);
        //添加房源注册按钮点击监听器
        Button exitBtn=(Button)activity.findViewById(R.id.btn_homepage_registe);
        exitBtn.setOnClickListener(ButtonListener);
        result =  true;
        
		return result;
	}

	public boolean changeControlDisplay() {
		boolean result = false;
        //1.判断各种条件是否满足
        if(app==null || activity==null || handler==null ||page_view ==null){
            return false;
        }
        
        //2.获取城市列表
        if(app!=null && app.sharedPreferences!=null &&  !app.sharedPreferences.contains(SharedPreferencesStrings.STR_CITYLIST_CACHE_NAME))
        {        
		    try
		    {
		        String strCityList;
		        // Lives in the app's private files directory, the same place openFileInput reads
		        // from.
		        final File citylistFile = new File(activity.getFilesDir().getAbsolutePath()+"/citylist.xml");
		        
		        //本地城市列表文件存在时直接读取，并在后台从服务器更新该文件
		        if(citylistFile.exists())
		        {    
		            InputStream inputStream = activity.openFileInput("citylist.xml");
		            strCityList = IOTools.MultiReadInputstreamToString(inputStream);
		            new Thread(new Runnable() {                
		                public void run() {
		                    String strCitylistFileData = NetworkTools.MutilHttpGet("http://files.example:8081/citylist/citylist.xml");
		                    if(strCitylistFileData != null && strCitylistFileData.length() > 0){
		                        try{
		                            FileWriter fileWriter = new FileWriter(citylistFile);
		                            fileWriter.write(strCitylistFileData);
		                            fileWriter.flush();
		                            fileWriter.close();
		                        }
		                        catch(IOException e){
		                            citylistFile.delete();
		                            e.printStackTrace();
		                        }
		                    }
		                }
		            }).start();
		        }
		        else
		        {
		        	//从assets文件夹中读取默认的城市列表，并在后台写入本地文件
		            strCityList = IOTools.MultiReadInputstreamToString(activity.getAssets().open(SharedPreferencesStrings.STR_CITYLIST_CACHE_FILE));
		            final String strCityListToFile = strCityList;
		            new Thread(new Runnable() {                
		                public void run() {
		                    try{
		                        citylistFile.createNewFile();
		                        FileWriter fileWriter = new FileWriter(citylistFile);
		                        fileWriter.write(strCityListToFile);
		                        fileWriter.flush();
		                        fileWriter.close();
		                    }
		                    catch(Exception e){
		                        // A partly written file is removed so the next launch reads the
		                        // asset instead.
		                        if(citylistFile.exists()){
		                            citylistFile.delete();
		                            e.printStackTrace();
		                        }
		                    }
		                }
		            }).start();
		        }
		        
		        //解析XML城市数据
		        if(strCityList != null && strCityList.length()>0){
		            app.citylist = (new XMLParser(strCityList)).parseCityList();
		            if(app.citylist != null)
		                app.citylist.rebuildAllCityList();
		        }
		    }
		    catch(IOException e)
		    {
		        e.printStackTrace();
		    }
        }
        //若还不能获取城市列表，则从服务器获取
        if(app!=null && app.citylist==null){
            app.citylist = (new Protocal_provCityList()).getCityList();
            if(app.citylist != null)
                app.citylist.rebuildAllCityList();
        }

        // The result and the init flag are true only when some source produced a list.
        if(app!=null && app.citylist != null) {
        	//返回加载结果
        	HomepageInitFinish=true;
            result = true;
        }

        return result;
	}

	/**
	 * Runs blocking network calls and always returns true once the reference checks pass.
	 */
	public boolean loadDelayControlData() {
		boolean result = false;
        //1.进阶检查
        if(app==null || activity==null || handler==null ||page_view ==null)
            return false;
        //2.根据保存的城市名称获取城市编码
        String city=app.citylist.getCityCode(app.sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "qd"));
        Protocal_login retestLogin=new Protocal_login();
        app.cityCode=city;
        String retestLoginInfo=null;
        
        int tryCount=0;
        // At most three attempts; the loop stops at the first non-null answer.
        while(retestLoginInfo == null && tryCount < 3){
            retestLoginInfo=retestLogin.logIn(app.getPhoneIEMI(), city);
            tryCount++;
        }
        
        if(retestLoginInfo!=null){
            // An answer ending in "0" goes straight to the data download; otherwise the part
            // before '=' is the code.
            if(retestLoginInfo.endsWith("0"))
                handler.sendEmptyMessage(HomepageActivity.HOMEPAGE_MESSAGE_DOWNLOAD_DATA);
            else{
                String[] arrayErrorTyle=retestLoginInfo.split("=");
                if(arrayErrorTyle[0].equals("3004")){
                    // Code 3004 also continues to the download.
                    handler.sendEmptyMessage(HomepageActivity.HOMEPAGE_MESSAGE_DOWNLOAD_DATA);
                }
                else if(arrayErrorTyle[0].equals("3001")){
                    handler.sendEmptyMessage(CommMessage.HIDE_PROGRESS);
                    handler.sendEmptyMessageDelayed(1000000001,50);
                }
                else {
                    // Other codes show the text after '='; "code=text" becomes "\ttext！", sent 50
                    // ms later, and the login flag is released.
                    handler.sendMessageDelayed(handler.obtainMessage(CommMessage.SHOW_MESSAGEBOX, "\t"+arrayErrorTyle[1]+"！"),50);
                    app.isLoging=false;
                    handler.sendEmptyMessage(CommMessage.HIDE_PROGRESS);
                }
            }
        } else {
            // No answer after three tries hides the progress window, shows an empty message box
            // and releases the flag.
            handler.sendEmptyMessage(CommMessage.HIDE_PROGRESS);
            handler.sendEmptyMessageDelayed(CommMessage.SHOW_MESSAGEBOX,50);
            app.isLoging=false;
        }
        
        // With auto-login saved, the login button gets the listener stored by
        // setViewControlListener again.
        if(app.sharedPreferences.getBoolean(SharedPreferencesStrings.STR_AUTOLOGIN,false)){
            Button btn_login=(Button)page_view.findViewById(R.id.btn_homepage_login);
            if(btn_login!=null && loginButtonListener!=null){
                btn_login.setOnClickListener(loginButtonListener);
            }
        }
        result = true;
        
		return result;
	}

    /**
     * Null until setViewControlListener has run.
     */
    private View.OnClickListener loginButtonListener = null;
	ProtocalDownloadFinishedListener loginListener = new ProtocalDownloadFinishedListener() {
		public void onProtocalDownloadFinished(Protocal_BaseClass protocal) {
    		// Cleared first, so the user can try again whatever the result.
    		app.isLoging=false;
			Protocal_login_2 login = (Protocal_login_2)protocal;
			
			// Result codes 0 and 1 count as success; the progress window is hidden only on
			// failure, and success goes on to the download.
			if(
					login.resultCode != 0 &&
					login.resultCode != 1) {
				handler.sendEmptyMessage(CommMessage.HIDE_PROGRESS);
			}
			
			if( login.resultCode != 0 &&
				login.resultCode != 1) {
				
				if(login.resultCode == 3004) {
					// Code 3004 shows a notice that the registration is still under review.
					WidgetTools.MessageBox(activity, "注册信息审核中", "您的注册信息正在审核中，请等待一到二个工作日，审核通过后才能继续使用。");
				} else if(login.resultCode == 3006) {
					AlertDialog dlg = new AlertDialog.Builder(activity).create();  
					dlg.setTitle("注册信息被拒绝");
					dlg.setMessage("拒绝原因：" + login.resultMessage + "\n您必须更新注册信息，否则将无法继续使用本产品。");
					// The update button reopens registration with uid, pwd and updateReg=true
					// under request code 102.
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "更新注册信息", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							//打开注册页面更新注册信息
							EditText tf_uid=((EditText)activity.findViewById(R.id.edit_userid));
		                    EditText tf_pwd=((EditText)activity.findViewById(R.id.edit_pwd));
		                    String uid=tf_uid.getText().toString();
		                    String pwd=tf_pwd.getText().toString();
		                    
		                	Bundle b = new Bundle();
		                	b.putString("uid", uid);
		                	b.putString("pwd", pwd);
		                	b.putBoolean("updateReg", true);
		                	Intent intent = new Intent(activity,Homepage_Registe_Activity.class);
		                	intent.putExtras(b);
		                	activity.startActivityForResult(intent, 102);
						} 
					});					
					dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							//NOOP
						} 
					});					
					dlg.show();
				} else {
					// Any other failure code shows the server's resultMessage.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);  
			        alertDialog.setTitle("登录错误");  
			        alertDialog.setMessage(login.resultMessage);     
			        alertDialog.setPositiveButton("确定",null);  
			        alertDialog.show(); 
				}
			} //end of if(resultCode != 0..)
			else {
				//将uid pwd写入sharedPreference
				EditText tf_uid=((EditText)activity.findViewById(R.id.edit_userid));
				EditText tf_pwd=((EditText)activity.findViewById(R.id.edit_pwd));
				String uid = tf_uid.getText().toString();
				String pwd = tf_pwd.getText().toString();
				SharedPreferences.Editor editor = app.sharedPreferences.edit();
				editor.putString("uid",uid);
				editor.putString("pwd",pwd);
				editor.commit();
				
				handler.sendEmptyMessage(HomepageActivity.HOMEPAGE_MESSAGE_DOWNLOAD_DATA);
			}
		}   		
	};	
}
