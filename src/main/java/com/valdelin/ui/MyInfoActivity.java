/*
 * Lets the signed-in user view and edit their profile (avatar, nickname, sex, birthday and email)
 * and reach password change. Each row click stores the kind of edit in SetType, then opens the
 * shared two-button SettingDialog, the birthday wheel dialog or another activity; the dialog
 * buttons then act on whatever SetType holds. An avatar change runs a chain: camera or gallery, a
 * 150×150 crop, a JPEG written under the app files folder, then an upload. Sex and birthday edits
 * are sent to the server and reach the cached UserInfo only in cb.onSuccess, and ischange makes
 * leaving return result code 1.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.CameraUtil;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RoundImageView;
import com.valdelin.widget.SettingDialog;
import com.valdelin.widget.WheelTimeDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MyInfoActivity extends BaseTitleActivity implements ActivityInit,View.OnClickListener{
	private LinearLayout ll_avatar,ll_alias,ll_sex,ll_birth,ll_email,ll_pwdchange;
	private UserInfo user;
	private RoundImageView ivavatar;
	private TextView tv_alias,tv_birth,tv_sex,tv_email;
	public ImageView ivback;
	public TextView tvbarright, tvtitle;
	private SettingDialog setDialog;
    private WheelTimeDialog timeDialog;
    /**
     * Values for SetType, which tells the shared dialog buttons bt1 and bt2 which setting the last
     * row click chose; 0 marks edits that are handled by other activities.
     */
    private final int setAvatar=1;//1更换头像
    private final int setSex=2;//2性别
    private final int setAccountChange=3;//3账号及绑定手机
    private final int setOthers=0;//0其他修改
    private final int setBirth=4;//4生日
    private final int setPwd=5;
    private int SetType=0;
    /**
     * Request codes for the nickname and email editors; they differ from the image codes 21, 22
     * and 23 below, so onActivityResult can tell all five results apart.
     */
    private final int AliasrequstCode=1;
    private final int EmailRequestCode=2;
    private BitmapManager bm;
    /**
     * Set once the nickname or the avatar changes; leaving by the back arrow or the back key then
     * sets result 1 so the caller can refresh.
     */
    private boolean ischange;
    /**
     * Holds the sex just chosen until the server confirms it, when cb.onSuccess copies it into
     * user.
     */
    private String sex="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		// Cropped avatars are written under the app's private files directory; isExitsFolder
		// creates that folder when it is missing.
		TEMP_CACHE_FOLDEND=getApplication().getFilesDir()+"";
		initBar();
		initView();
		// initViewArr must run before upInfo, because it creates bm and loads user, and upInfo
		// reads both.
		initViewArr();
		initViewListener();
		upInfo();
	}



	@Override
	public void initBar() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright = (TextView) findViewById(R.id.tvright);
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Same exit rule as onBackPressed: report a change with result 1 before closing.
				if(ischange){setResult(1);}
				finish();
			}
		});
	}

	@Override
	public void initView() {
		tvtitle.setText("我的资料");
		tvbarright.setVisibility(View.INVISIBLE);
		ll_avatar=(LinearLayout) findViewById(R.id.ll_avatar);
		ll_alias=(LinearLayout) findViewById(R.id.ll_alias);
		ll_sex=(LinearLayout) findViewById(R.id.ll_sex);
		ll_birth=(LinearLayout) findViewById(R.id.ll_birth);
		ll_email=(LinearLayout) findViewById(R.id.ll_email);
		ll_pwdchange= (LinearLayout) findViewById(R.id.ll_pwdchange);
		tv_alias=(TextView) findViewById(R.id.tv_alias);
		tv_birth=(TextView) findViewById(R.id.tv_birth);
		tv_sex=(TextView) findViewById(R.id.tv_sex);
		ivavatar=(RoundImageView) findViewById(R.id.ivavatar);
		tv_email=(TextView) findViewById(R.id.tv_email);
	}

	/**
	 * Copies the cached user's avatar, nickname, birthday, sex and email into the rows and does
	 * nothing when no user is cached; it is called again after each confirmed edit.
	 */
	protected void upInfo() {
		Log.e("myinfo","update");
		if(user!=null){
        bm.loadBitmap(user.getUserIcon(), ivavatar);
        tv_alias.setText(user.getUserNickname());
		tv_birth.setText(user.getUserBirthday());
		tv_sex.setText(user.getUserSex());
		tv_email.setText(user.getEmail());
		}
	}

	@Override
	public void initViewArr() {
		// One dialog serves both the avatar choice and the sex choice; both of its buttons route
		// to onClick, where SetType picks the action.
		setDialog=new SettingDialog(this, R.style.setting_dialog_style);
		timeDialog=new WheelTimeDialog(this,R.style.setting_dialog_style);
		setDialog.bt1.setOnClickListener(this);
		setDialog.bt2.setOnClickListener(this);
		bm=new BitmapManager(this,R.drawable.default_avatar);
        user=AppConfig.getAppConfig(this).getUserinfo();
	}

	@Override
	public void initViewListener() {
		ll_avatar.setOnClickListener(this);
		ll_alias.setOnClickListener(this);
		ll_birth.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_pwdchange.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		    
	        // The nickname and email results are applied whenever data comes back, whatever the
	        // result code; only a nickname change sets ischange.
	        if (requestCode == AliasrequstCode) {  
	            if (data != null) {  
	            	 user.setUserNickname(data.getStringExtra("name"));
	            	 upInfo();
	            	 ischange=true;
	            }  
	        }else if (requestCode == EmailRequestCode) {  
	            if (data != null) {  
	            	 user.setEmail(data.getStringExtra("email"));
	            	 upInfo();
	            	
	            }  
	        }
		System.out.println("resultCode======" + resultCode);
		System.out.println("requestCode======" + requestCode);
		
		// The image steps continue only on RESULT_OK, and the cache folder is made sure to exist
		// first.
		if (resultCode == RESULT_OK) {
			isExitsFolder();
			switch (requestCode) {
			case REQ_CODE_CAMERA:// 相机取图返回
			
				// Some camera apps return the photo's URI in data. Otherwise the photo was written
				// to the imageUri passed as EXTRA_OUTPUT, so that same URI is cropped in place,
				// and in both cases the crop is 150×150 into imageUri.
				if (data != null) {
					// 有些拍照后会返回uri
					Uri uri = data.getData();
					startActivityForResult(CameraUtil.cropPhoto(uri, imageUri, 150, 150),
							REQ_CODE_CUT);
				} else {
					
					// 照相机程序返回的,再次調用图片剪辑程序,去修剪图片
					startActivityForResult(
							CameraUtil.cropPhoto(imageUri, imageUri, 150, 150), REQ_CODE_CUT);
				}

				break;
			case REQ_CODE_PICTURE:// 访问相册取图
				
				if (data != null) {
					// The picked picture is cropped into a fresh temporary URI rather than into
					// the picked image itself, and the crop result later reads from that URI.
					imageUri = CameraUtil.getTempUri();
					startActivityForResult(CameraUtil.cropPhoto(data.getData(), imageUri, 150, 150),
							REQ_CODE_CUT);
				}
				break;
			case REQ_CODE_CUT:// 剪辑返回
				
				// Both capture paths end here with the crop stored at imageUri, which is turned
				// into a file and uploaded.
				PhotoResoult(imageUri);
				break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	

	private String srcpath=null;
	
	/**
	 * Decodes the cropped image, compresses it to JPEG at quality 75, writes it to the files
	 * folder under a name made of the current milliseconds plus .jpg, and uploads it. srcpath
	 * stays set so the upload callback can show and cache that same local path. An exception while
	 * writing prints a stack trace and skips the upload.
	 */
	private void PhotoResoult(Uri imageUri) {
		
			// 得到图片的全路径
			srcpath = TEMP_CACHE_FOLDEND+"/"+System.currentTimeMillis()+".jpg";
			
			File file =new File(srcpath);
	
		    Bitmap photo=CameraUtil.getBitmapByUri(MyInfoActivity.this, imageUri);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		    FileOutputStream stream = null;
		    try {
		        stream = new FileOutputStream(file);
		        baos.writeTo(stream);
		        baos.flush();
		        postimage(srcpath);
		     
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }finally{
		    	if(baos!=null){
		    		try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
		    	if(stream!=null){
		    	    try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
		    }
	}
 
	@Override
	public void onBackPressed() {
		if(ischange){setResult(1);}
		finish();
	}
	/**
	 * Sends the file as the multipart field userIcon, with type "1", to setUserInfo. On success
	 * the avatar view and the cached user's icon are pointed at the local file rather than at a
	 * server address, and ischange is set. onStatus and onFailure leave the screen unchanged.
	 */
	private void postimage(String path) {
		Map<String, String> map=new HashMap<String, String>();
	    File file = new File(path); 
	    try {  
	        InputStream is = new FileInputStream(file);  
	        byte[] buffer;  
	        buffer = new byte[is.available()]; 
	        is.read(buffer);  
	        new String(buffer, "utf-8");   
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	   
	    RequestParams params = new RequestParams();
	    // 第一个参数, 在服务端对应服务器的参数名. 第二个参数, 要上传的文件资源
	    params.addBodyParameter("userIcon", new File(path));
	    map.put("type", "1");
	    new XUtilsPost().postIO(params, map, "https://cinema-app.example/Api/user/setUserInfo", new CallBackListen() {
			
			@Override
			public void onSuccess(String result) {
				 bm.loadBitmap(srcpath, ivavatar);
	              ischange=true;
	              AppConfig.getAppConfig(MyInfoActivity.this).getUserinfo().setUserIcon(srcpath);
			}
			
			@Override
			public void onStatus(int code, String msg) {
				
			}	
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		},MyInfoActivity.this);
		
	}

	/**
	 * Shared callback for single-field edits sent through UIHelper.EditUser. On success it uses
	 * SetType to apply the pending value (the sex field or the wheel dialog's date) to user, then
	 * redraws the rows.
	 */
	public CallBackListen cb=new CallBackListen() {
		
		@Override
		public void onSuccess(String result) {
			if(SetType==setSex){
				user.setUserSex(sex);
			}else if(SetType==setBirth){
				user.setUserBirthday(timeDialog.date);
			}
			upInfo();
			
		}
		
		@Override
		public void onStatus(int code, String msg) {
			
		}	
		@Override
		public void onFailure(HttpException error, String msg) {
			
		}
	};
	@Override
	public void onClick(View v) {
		// A row click sets SetType before opening a dialog; a later bt1 or bt2 click reads it to
		// decide what that button means.
		switch (v.getId()) {
		case R.id.ll_avatar:
			SetType=setAvatar;
			setDialog.setButtonContent("通过摄像头拍摄","从手机相册选择");
			setDialog.setTwoButton();
			setDialog.show();
			break;
		case R.id.ll_alias:
			SetType=setOthers;
			Intent it=new Intent(this, EditAliasActivity.class);
			it.putExtra("data",user.getUserNickname());
			startActivityForResult(it, AliasrequstCode);
			break;
		case R.id.ll_sex:
			SetType=setSex;
			setDialog.setButtonContent("男", "女");
			setDialog.setTwoButton();
			setDialog.show();
			break;
		case R.id.ll_birth:
			SetType=setBirth;
			timeDialog.initView(user.getUserBirthday());
			timeDialog.show();
			break;
		case R.id.ll_email:
			Intent email=new Intent(MyInfoActivity.this, EmailSetting.class);
			email.putExtra("data",user.getEmail());
			startActivityForResult(email, EmailRequestCode);
			SetType=setOthers;
			break;
		case R.id.ll_pwdchange:
			Intent pwdit=new Intent(MyInfoActivity.this, PwdChangeActivity.class);
			startActivity(pwdit);
			SetType=setOthers;
			break;
		// bt2 is the second dialog choice: "女" for sex, or a gallery pick for the avatar.
		case R.id.bt2:
			if(SetType==setSex){
				sex="女";
				UIHelper.EditUser("userSex", "女", cb, this);	
			}else if(SetType==setAvatar){
				 Intent intent = new Intent();
	             // ACTION_PICK on the external media images collection lets the user choose a
	             // picture, shown through a chooser titled person_card_select_picture.
	             intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	             intent.setAction(Intent.ACTION_PICK);
	             startActivityForResult(Intent.createChooser(intent,
	                     getResources().getString(R.string.person_card_select_picture)),
	                     REQ_CODE_PICTURE);
			}else if(SetType==setPwd){
				Intent pwdChange=new Intent(this, PwdChangeActivity.class);
				pwdChange.putExtra("type", "1");
				startActivity(pwdChange);
			}	
			setDialog.dismiss();	
			break;
		// bt1 is the first dialog choice: "男" for sex, or a camera capture for the avatar.
		case R.id.bt1:
			if(SetType==setSex){
				sex="男";
				UIHelper.EditUser("userSex", "男", cb, this);	
			}else if(SetType==setAvatar){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, false);
				// The temporary URI is kept in imageUri because the camera result may carry no
				// data, and the crop then reads from this URI.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri = CameraUtil.getTempUri());
				startActivityForResult(intent,REQ_CODE_CAMERA);
							
			}else if(SetType==setPwd){
				Intent pwdChange=new Intent(this, PwdChangeActivity.class);
				pwdChange.putExtra("type", "0");
				startActivity(pwdChange);
        	}
				setDialog.dismiss();
			
		default:
			break;
		}	
	}
	private String TEMP_CACHE_FOLDEND;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int PHOTORESOULT = 3;// 结果
    private final int REQ_CODE_CAMERA = 21;
    private final int REQ_CODE_PICTURE = 22;
    private final int REQ_CODE_CUT = 23;
    private Uri imageUri;
    /**
     * Returns the cache folder, creating it first with any missing parent folders.
     */
    public File isExitsFolder() {
		File file = new File(TEMP_CACHE_FOLDEND);
		// 判断文件夹是否存在,如果不存在则创建文件夹
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
    @Override
    protected void onPause() {
    	super.onPause();
    	// Pause and resume are reported to StatService for usage statistics.
    	StatService.onPause(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onResume(this);
    }
}
