/*
 * Builds and drives a forum list screen whose rows come from one of two lists: a tree of forums in
 * server order, or every named forum flattened and sorted by name. The constructor puts a title
 * header (guests only) and a two-tab header above a ListView, then makes that list the activity's
 * content. Data arrives either from a cache file in updateForum or from a "get_forum" request
 * parsed by ForumSaxParser. The parser callbacks post messages to a UI Handler, which fills both
 * lists. The is_flatten flag, switched by the tabs, picks the list that getCount, getItem and
 * getView read. While loadingMore is true the last row is a loading footer; once parsing ends,
 * icons download on a background thread and any pending shortcut is opened.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.bean.BaseBean;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.saxparser.ForumSaxParser;
import com.syledor.tapatalkmochi.util.TabsUtil4;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ForumAdapter extends ForumRootAdapter implements OnItemClickListener {
	
    private TabHost mTabHost;	
    private LinearLayout forumLayout; 

	/**
	 * Tab indices compared against mTabHost.getCurrentTab(): tab 0 is the by-category tree, tab 1
	 * the by-name flat list.
	 */
	public final static int hierarchical= 0;
	public final static int flatten= 1;
	/**
	 * False serves mDatas; true serves flattenForumList.
	 */
	private Boolean is_flatten = false;
	private ArrayList<Forum> getForumCacheData;
	private Boolean guest_okay;
	/**
	 * Top-level forums in server order; while a fetch is pending it also holds one empty
	 * placeholder Forum.
	 */
	private ArrayList<Forum> mDatas = new ArrayList<Forum>();
	/**
	 * Forums gathered depth-first, kept only when named, and sorted by name with comp.
	 */
	private ArrayList<Forum> flattenForumList =  new ArrayList<Forum>();
	private boolean onlyRefresh = false;
	/**
	 * Handler message codes; each must be distinct because handleMessage tests them with separate
	 * ifs.
	 */
	private int SAX_CLOSE_PROGRESS = 0;
	private int SAX_UPDATE_ITEM = 1;
	private int SAX_UPDATE_END = 2;
	private int SAX_UPDATE_BEGIN = 3;
	private int SAX_UPDATE_FLATTEN_ITEM=4;
	private int SAX_DISPLAY_ERROR=5;
	
	protected ForumSaxParser mForumParser;
	/**
	 * Forum id to open once data is loaded; downLoadIcons consumes it and resets it to null.
	 */
	protected String shortcutID = null;
	private LinearLayout footlay;
	private Handler mUIHandler;

	private LinearLayout buttonmenu;

	Button loginButton;

	Button registerButton;

	Button viewinbroswerButton;

	RelativeLayout mainLayout;
	RelativeLayout guestView;
	RelativeLayout guestForumContainer;
	TextView tv;
	private Activity mContext;


	public ForumAdapter(Activity c, String currUrl){
		super(c,currUrl);
		mContext=c;
		bmLoader = new Util.BitMapLoader();
		// The icon cache path is the forum cache path plus "_pic", so both live under the same
		// per-forum cache directory.
		cacheFile = "longterm/"+ forumStatus.getCachePath()+"/getForum.cache";
		cacheFileIcon = cacheFile +"_pic";
		tv=(TextView)LayoutInflater.from(mContext).inflate(R.layout.sectiontitle, null);
		tv.setText(forumStatus.getforumName());
		// Starts true so the last row renders as the loading footer until the parser reports the
		// document end.
		loadingMore = true;
		footlay = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.loadingfooter, null);
        try{
        	if(mContext instanceof TabForumActivity){
        		((TabForumActivity) mContext).forumStack.clear();
        	}
			mListView = (ListView)mContext.getLayoutInflater().inflate(R.layout.forummainview, null);
			mListView.setOnItemClickListener(this);
			// Long-press actions are offered only to logged-in users.
			if(forumStatus.isLogin()){
				mListView.setOnItemLongClickListener(new forumListLongClickListener());
			}
			CreateTabHost();
			// Header order is the title (guests only) and then the tab host; click handlers
			// subtract getHeaderViewsCount, so both headers are accounted for.
			if(!forumStatus.isLogin()){
				mListView.addHeaderView(tv);
			}
    		mListView.setHeaderDividersEnabled(false);
    		mListView.addHeaderView(mTabHost);
			// Headers are added before setAdapter, which older ListView versions require.
			mListView.setAdapter(this);

			showView();

        }catch (Exception e) {
        	e.printStackTrace();
        }
		
		// The Handler binds to the looper of the thread running the constructor, so parser
		// callbacks from another thread change the lists only on that thread.
		mUIHandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// Drops the last row, which is the placeholder getForum added, before real items
				// arrive.
				if(msg.what==SAX_UPDATE_BEGIN){
					if(mDatas.size() > 0){
						mDatas.remove(mDatas.size() - 1);
						notifyDataSetChanged();
					}

					bmLoader.clearDatas();
				}
				if (msg.what==SAX_UPDATE_ITEM) {
					mDatas.add((Forum) msg.obj);
	    			
	    			// Redraws only when the tree list is the one on screen.
	    			if(!is_flatten){
	    				notifyDataSetChanged();
	    			}
				}
				if (msg.what==SAX_UPDATE_FLATTEN_ITEM) {
					flattenForumList.add((Forum) msg.obj);
					if(msg.obj instanceof Forum){
						// Forums with a non-empty logo URL are queued in bmLoader for the download
						// started at document end.
						if(((Forum) msg.obj).getLogoURL() != null){
							if(((Forum) msg.obj).getLogoURL().length()>0){
								bmLoader.addElement((Forum) msg.obj, ((Forum) msg.obj).getLogoURL());
							}
						}
					}
					if(is_flatten){
						notifyDataSetChanged();
					}
				}
				if (msg.what==SAX_UPDATE_END) {
					try{
						// A failing sort, such as one hitting a forum with a null name, is ignored
						// and leaves the flat list in arrival order.
						if(flattenForumList != null && comp != null){
							Collections.sort(flattenForumList, comp);
						}

					}catch(Exception e){

					}
					notifyDataSetChanged();
					downLoadIcons();
					// The tree is cached only when the parser's maximum level is below 9; deeper
					// trees are fetched again next time.
					if(mForumParser.getMaxLevel()<9){
						Util.cacheData(cacheFile, mDatas);
					}
				}
				if (msg.what == SAX_DISPLAY_ERROR) {
					String message = (String) msg.obj;
					Toast.makeText(mContext,message, Toast.LENGTH_LONG).show();
				}
			}
		};
		
		mForumParser = new ForumSaxParser(forumStatus);
		mForumParser.setCallback(new ForumSaxParser.ICallback() {
			
			public void onGetResultText(String aMessage) {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_DISPLAY_ERROR;
				msg.obj=aMessage;
				mUIHandler.sendMessage(msg);
			}
			
			public void onFlattenAdd(Forum forum) {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_UPDATE_FLATTEN_ITEM;
				msg.obj=forum;
				mUIHandler.sendMessage(msg);
			}
			
			// loadingMore is cleared before the message is posted, so the END refresh no longer
			// renders a footer row.
			public void onDocEnd() {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_UPDATE_END;
				loadingMore = false;
				mUIHandler.sendMessage(msg);
			}
			
			public void onDocBegin() {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_UPDATE_BEGIN;
				mUIHandler.sendMessage(msg);
				
			}
			
			public void onAddItem(Forum forum) {
				Message msg=mUIHandler.obtainMessage();
				msg.what=SAX_UPDATE_ITEM;
				msg.obj=forum;
				mUIHandler.sendMessage(msg);
			}
		});
			
	}
	
	/**
	 * Builds the guest wrapper and main layout at most once, reusing them on later calls, then
	 * sets the content view and requests an ad. For guests the list sits inside the guest
	 * container with login, register and browser buttons; for logged-in users it sits in a plain
	 * vertical layout.
	 */
	public void showView() {
			if(!forumStatus.isLogin()){
				if (guestView == null) {
					if(!forumStatus.isLogin()){
						guestView = (RelativeLayout)mContext.getLayoutInflater().inflate(R.layout.guestview, null);
						guestForumContainer = (RelativeLayout)guestView.findViewById(R.id.maincontainer);
						buttonmenu = (LinearLayout)guestView.findViewById(R.id.buttonmenu);
						loginButton = (Button)buttonmenu.findViewById(R.id.login);
						loginButton.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								mContext.showDialog(3);
							}
						});
						registerButton = (Button)buttonmenu.findViewById(R.id.register);
						registerButton.setOnClickListener(new OnClickListener() {
							
							// This cast requires the hosting activity to be a TabForumActivity;
							// any other activity throws ClassCastException on click.
							public void onClick(View v) {
								((TabForumActivity) mContext).openRegisterPage();
								
							}
						});
						viewinbroswerButton = (Button)buttonmenu.findViewById(R.id.viewinbroswer);
						viewinbroswerButton.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								((TabForumActivity) mContext).openInBroswer();
								
							}
						});

					}
					guestForumContainer.addView(mListView);
					
				}
			}


			// The ad area starts hidden; addDFP shows it only after an ad arrives.
			if (mainLayout == null) {
				mainLayout = (RelativeLayout) mContext.getLayoutInflater().inflate(R.layout.maintabview, null);
				RelativeLayout adLayout = (RelativeLayout)mainLayout.findViewById(R.id.ad);
				adLayout.setVisibility(View.GONE);
				LinearLayout maincontainer = (LinearLayout)mainLayout.findViewById(R.id.maincontainer);
				if (!forumStatus.isLogin()) {
					maincontainer.addView(guestView);
				} else {
					forumLayout = new LinearLayout(mContext);
					forumLayout.setOrientation(LinearLayout.VERTICAL);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					forumLayout.setLayoutParams(layoutParams);
					forumLayout.addView(mListView);
					maincontainer.addView(forumLayout);
					
				}
			}
			mContext.setContentView(mainLayout);
			addDFP();
	}
	
	
	
	
	
	
	public String getCacheFile() {
		return cacheFile;
	}
	public boolean isForumGuestOk() {
		return guest_okay;
	}

	@Override
	public void parseCallBack(List result) {
		if (result.get(0).toString().equals("get_forum")) {
			Object[] data = (Object[])result.get(1);
			Util.cacheData(cacheFile, data);
			forumStatus.cleanNewPost();
			for(int i = 0;i<data.length;i++){
				HashMap hashInfo = (HashMap) data[i];
				getNewPostStatus(hashInfo);
			}
			
		}
	}



	public void setShortcutID(String id){
		shortcutID = id;
	}
	/**
	 * Clears both lists and adds one empty Forum, so getCount is 1 and, with loadingMore set, that
	 * single row draws as the footer. The request goes through the SAX parser when one exists,
	 * otherwise through a plain call whose result reaches parseCallBack.
	 */
	public void getForum() {
		mDatas.clear();
		mDatas.add(new Forum());
		flattenForumList.clear();
		notifyDataSetChanged();	
		tryTwice = false;
		ArrayList para = new ArrayList();
		if(mForumParser != null){
			loadingMore = true;
			engine.saxcall(mForumParser, "get_forum", para);
		}else{
			engine.call("get_forum", para);
		}
	}
	/**
	 * Walks depth-first and adds children before their parent. For example, A with children B and
	 * C yields B, C, A before sorting. Unnamed forums are skipped, but their children are still
	 * visited.
	 */
	public void getFlattenList(ArrayList<Forum> forums){
		for(int i =0;i< forums.size();i++){
			if(forums.get(i) instanceof Forum){
				if(forums.get(i).getLogoURL() != null){
					if(forums.get(i).getLogoURL().length()>0){
						bmLoader.addElement(forums.get(i), forums.get(i).getLogoURL());
					}
				}
			}
			if(forums.get(i).getChildForums() != null && forums.get(i).getChildForums().size() > 0){
				 getFlattenList(forums.get(i).getChildForums());
			}
			if(forums.get(i).getName() != null && forums.get(i).getName().length()> 0){
				flattenForumList.add(forums.get(i));
			}
		}
	}
	public void updateForum(){
		Util.createCacheDir(cacheFileIcon);
		// The cache is used only for logged-in users; guests always fetch.
		if(Util.checkCacheData(cacheFile) && forumStatus.isLogin()) {
			loadingMore = false;
			mDatas.clear();
			Object o = Util.getCacheData(cacheFile);
			// A cache that does not hold an ArrayList is deleted and replaced by a fresh fetch.
			if (!(o instanceof ArrayList)) {
				Util.cleanCache(cacheFile);
				getForum();
			} else {
				mDatas = (ArrayList<Forum>)o;
				getFlattenList(mDatas);
				
				try{
					Collections.sort(flattenForumList,comp);
				}catch(Exception e){
					
				}
			}
			downLoadIcons();
		}
		else getForum();
	}
	
	/**
	 * Switches to the flat tab, searches it linearly for the id, and scrolls to the match offset
	 * by the header count. When the loop runs out, i equals the list size and nothing opens. A
	 * sub-only forum with children goes to a SubOnlyForumAdapter through TopicInterface; any other
	 * match gets a SubForumAdapter.
	 */
	public void openforShortCut(String id){
		mTabHost.setCurrentTab(flatten);
		tabChange(flatten);
		Forum temp = new Forum();
		int i=0;
		for(i=0; i<flattenForumList.size(); i++){
			temp = flattenForumList.get(i);
			if(id.equals(temp.getId())){
				break;
			}	
		}
		if(flattenForumList.size()==i){
			return;
		}
		mListView.setSelection(i + mListView.getHeaderViewsCount());
		if(temp.isSubOnly()&&(temp.getChildForums()!=null)){
			((TopicInterface) baseContext).setTabAdapter(new SubOnlyForumAdapter(baseContext, forumStatus.getUrl() , temp));
		}else{
			new SubForumAdapter(baseContext, forumStatus.getUrl() , temp);
		}
	}
	
	
	/**
	 * Runs after data is available (document end or cache load), so the shortcut search can find
	 * its forum. The thread waits on bmLoader, calling updateUI(14) after each wait and once more
	 * at the end. It then caches each icon under a name derived from its logo URL, but only for
	 * logged-in users; a failure on one icon skips just that icon.
	 */
	public  void downLoadIcons(){
		if(shortcutID!=null){
			openforShortCut(shortcutID);
			shortcutID =  null;
		}
		if(bmLoader.getCount()>0){
			bmLoader.startDownload();
			new Thread(){
				public void run() {
					try{
						while(!bmLoader.isDownloadFinished()){
							bmLoader.waitForDownload();
							mStatus.updateUI(14, null);
						}
						mStatus.updateUI(14, null);
						if(bmLoader.isDownloadFinished() && forumStatus.isLogin()){

							ArrayList<? extends BaseBean> infos = bmLoader.getDatas();
							for (int i = 0; i < infos.size(); i++) {
								try{
									Forum forum = (Forum) infos.get(i);
									Util.cachePic(getLogoNameFromUrl(forum.getLogoURL()), forum.getLocalIconUri());
								}catch (Exception e) {
								}

							}
						}else{
							return;
						}
					}catch (Exception e) {
					}

				};
			}.start();
		}
	}

	/**
	 * Rebuilds the tree from raw maps; each Forum is created with the flat list, icon loader and
	 * icon cache path passed along.
	 */
	public void formatResponseData(Object[] data) {
		mDatas.clear();
		flattenForumList.clear();
		for(int i = 0; i<data.length; i++){
			HashMap hashInfo = (HashMap) data[i];
			Forum forum = Forum.createForumBean(hashInfo, forumStatus, mContext,bmLoader,cacheFileIcon,flattenForumList);
			mDatas.add(forum);
		}
 	
	}
    


	/**
	 * Runs only when ads are enabled. It looks up the ad container in the activity's current
	 * content, so it must follow setContentView. The container is shown and filled on success and
	 * hidden on failure; errors are printed.
	 */
	private void addDFP(){
		if(forumStatus.isDPFEnable()){
		try{
			final RelativeLayout adLayout = (RelativeLayout)mContext.findViewById(R.id.ad);
				final AdView ad = new AdView(mContext, AdSize.BANNER, forumStatus.getDFPString());
				ad.setAdListener(new AdListener() {
					
					public void onReceiveAd(Ad dfpAd) {
						adLayout.setVisibility(View.VISIBLE);
						adLayout.removeAllViews();
						adLayout.addView(ad);
					}
					public void onPresentScreen(Ad arg0) {
						
					}
					public void onLeaveApplication(Ad arg0) {
						
					}
					public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
						adLayout.setVisibility(View.GONE);
					}
					public void onDismissScreen(Ad arg0) {
						
					}
				});
				AdRequest ar = new AdRequest();
				ar.addTestDevice(AdRequest.TEST_EMULATOR);
				ar.addTestDevice("YOUR_TEST_DEVICE_ID");
				ar.setTesting(false);
				ad.loadAd(ar);
		}catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	
	
	// Adapter Method
	public boolean isEnabled(int position) {
		// While loading, the last row is the footer and cannot be selected or clicked.
		if(position == getCount()-1){
			if(loadingMore){
				return false;
			}
		}
		return true;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public int getCount() {
		
		return (!is_flatten) ? mDatas.size() : flattenForumList.size();
	}
	
	public Object getItem(int position) {

		return (!is_flatten) ? mDatas.get(position) : flattenForumList.get(position);
	}
	
	/**
	 * While loading, the last position returns the shared footer; with 5 rows, positions 0 to 3
	 * are forums and 4 is the footer. For a forum whose logo file already exists in the icon cache
	 * and has no icon yet, the scaled icon and its local path are loaded once. Icon errors are
	 * ignored, and the row still renders.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int temp = 0;
		if(loadingMore){
			temp = 1;
		}
		if(position < (getCount() - temp)){
		Forum data = (Forum)getItem(position);
		try{
			if(data.getLogoURL() != null && data.getLogoURL().length() > 0){
				if(Util.checkCacheData(Util.getLogoNameFromUrl(data.getLogoURL(),cacheFileIcon))){
				    if(data.getIcon() == null){
				    	data.setIcon(Util.getForumScaledIcon(data.getLogoURL(), mContext,cacheFileIcon));
				    	data.setLocalIconUri(Util.getLogoNameFromUrl(data.getLogoURL(),cacheFileIcon));
				    }
				   
				}
			}				
	}catch(Exception e){
			
		}
			return Forum.getForumView(data, convertView, parent, forumStatus, mContext);
		}else{
			return footlay;
		}
	}
		
	public void clearAll(){
		mDatas.clear();
		notifyDataSetChanged();
	}
	/**
	 * Refreshes only on a real change of mode; ids other than 0 and 1 are ignored.
	 */
	public void tabChange(int tabId) {
		
		if(tabId==hierarchical &&is_flatten == true){
			is_flatten = false;
			notifyDataSetChanged();
		}
		else if(tabId==flatten && is_flatten == false){
			is_flatten = true;	
			notifyDataSetChanged();
		}	
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The index is into whichever list is currently shown, the tree or the flat list.
		int index = position-mListView.getHeaderViewsCount();
		// header views have no forum behind them
		if(index < 0){
			return;
		}
		Forum data = (Forum)getItem(index);
		forumItemClicked(data,false);
	}
	
	/**
	 * Recurses through "child" arrays of maps. A map without "forum_name" is skipped together with
	 * its children. A forum with new_post true is recorded once, and ids already present are not
	 * added again.
	 */
	private void getNewPostStatus(HashMap hashMap){
		if(hashMap == null){
			return;
		}
		if(hashMap.get("forum_name") == null){
			return;
		}
		
		if(hashMap.containsKey("new_post")){
			if((Boolean)hashMap.get("new_post")){
				if(!forumStatus.checkNewPost((String)hashMap.get("forum_id"))){
					forumStatus.addNewPostForForum((String)hashMap.get("forum_id"));
				}
			}
		}
		Object[] list = (Object[]) hashMap.get("child");
		if(list != null && list.length > 0 ){
			for (int i =0;i<list.length;i++) {
				HashMap map=(HashMap)list[i];
				getNewPostStatus(map);
			}
		}

	}
	
	 /**
	  * setup() is needed because this TabHost is inflated rather than owned by a TabActivity.
	  * Before API level 4 the tabs use plain text indicators on a black widget; later versions use
	  * custom views. Both tabs share one dummy content view, so a tab change only switches the
	  * list mode through tabChange.
	  */
	 public void CreateTabHost(){
	    	mTabHost=(TabHost)LayoutInflater.from(mContext).inflate(R.layout.tabs1, null);
	    	mTabHost.setup();
	        
	    	// Build.VERSION.SDK is a string and is parsed to an int here.
	    	int sdk = new Integer(Build.VERSION.SDK).intValue();
	    	if(sdk < 4){
	        	mTabHost.getTabWidget().setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        	mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
	        }
	    	  TabSpec specTab1 =  mTabHost.newTabSpec("tab1");
	    	  View tabView1 = Util.prepareTabView(mContext.getResources().getString(R.string.forum_radio_by_category),mContext,forumStatus);
	    	 if(sdk < 4){
	        	 specTab1.setIndicator(mContext.getResources().getString(R.string.forum_radio_by_category));
	         }else{
	        	 TabsUtil4.setTabIndicator(specTab1, tabView1);
	         }
	        specTab1.setContent(R.id.dummycontent);
	        mTabHost.addTab(specTab1);
	        
	        
	        TabSpec specTab2 =  mTabHost.newTabSpec("tab2");
	        View tabView2 = Util.prepareTabView(mContext.getResources().getString(R.string.forum_radio_by_name),mContext,forumStatus);

	    	 if(sdk < 4){
	    		 specTab2.setIndicator(mContext.getResources().getString(R.string.forum_radio_by_name));
	         }else{
	        	 TabsUtil4.setTabIndicator(specTab2, tabView2);
	         }

	        
	        specTab2.setContent(R.id.dummycontent);
	        mTabHost.addTab(specTab2);
	        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
				
				public void onTabChanged(String tabId) {
					tabChange(mTabHost.getCurrentTab());
					
				}
			});
	    	
	    }
	 
	 /**
	  * Only stored and returned here.
	  */
	 public void setOnlyRefresh(boolean bool){
		 onlyRefresh = bool;
	 }
	 public boolean isOnlyRefresh(){
		return onlyRefresh;
	 }
	 class forumListLongClickListener implements OnItemLongClickListener{


			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The stored position is relative to the forum rows, with headers subtracted, for
				// the dialog that acts on the item.
				mLongclickItemPosition = position-mListView.getHeaderViewsCount();
				 if(forumStatus.isLogin()){
					 mContext.removeDialog(12);
					 mContext.showDialog(12);
				 }
				 // Returning true consumes the long press, so no normal click follows it.
				 return true;
			}

		}
	@Override
	public void refresh() {
		
	}
	
	/**
	 * Local new-post flags are cleared and the list redrawn right away, without waiting for the
	 * "mark_all_as_read" response.
	 */
	public void markForumRead(){
		ArrayList para = new ArrayList();
		tryTwice = false;
		engine.call("mark_all_as_read", para);
		forumStatus.cleanNewPost();
		notifyDataSetChanged();
	}
	/**
	 * Orders by String.compareTo on names, which is case-sensitive: "Zebra" sorts before "apple"
	 * because uppercase letters have lower code points.
	 */
	private class Mycomparator implements Comparator<Forum>{

		@Override
		public int compare(Forum object1, Forum object2) {
			return object1.getName().compareTo(object2.getName());
		}
		
	}
	/**
	 * Shared by the document-end handler and updateForum to sort the flat list.
	 */
	Comparator<Forum> comp=  new Mycomparator();
}
