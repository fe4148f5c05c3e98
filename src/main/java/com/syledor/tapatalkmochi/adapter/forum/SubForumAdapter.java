/*
 * Shows one sub-forum's topics in a single ListView whose header holds the forum title, a divider
 * and a tab bar for common, sticky and announcement topics. Each tab has its own TopicAdapter, and
 * changing tabs swaps which one the list uses. The sticky and announcement adapters are only
 * created the first time their tab is chosen. The current TabHost index picks the adapter that
 * every item lookup, click, refresh and removal goes to, and curTabId records the last tab that
 * was switched in. Only the common tab loads more topics as the list scrolls, and guests get a
 * login/register/browser button bar around the list.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.CreateTopicActivity;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.bean.Topic;
import com.syledor.tapatalkmochi.util.TabsUtil4;
import com.syledor.tapatalkmochi.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the activity's tab adapter, not as a list adapter: the ListView is always bound to one
 * of the three TopicAdapters, and this class routes calls to whichever one is showing.
 */
public class SubForumAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener
{
    /**
     * Tab last handled by topicTabChange. It starts at 0, which equals topicTabId, so reselecting
     * the common tab at start does not rebind the list.
     */
    public int curTabId;
    /**
     * These ids equal TabHost indices because CreateTopicTabHost adds the tabs in this order.
     */
    public int topicTabId = 0;
    public int stickTabId = 1;
    public int annTabId = 2;
    TopicAdapter   topicAdapter;
    TopicAdapter   stickAdapter;
    TopicAdapter   annAdapter;
    TextView tv;
    LinearLayout llay;
    private LinearLayout             buttonmenu;
    RelativeLayout                     guestForumContainer;
    Button                           loginButton;
    Button                           registerButton;
    Button                           viewinbroswerButton;
    SubForumAdapter mThis;
    RelativeLayout  mainLayout;
    private LinearLayout             forumLayout;
    RelativeLayout                     guestView;
    LinearLayout footLay;
    private TabHost                  mTabHost;
    Activity mContext;
    /**
     * The order of steps matters here: mContext must be set before CreateTopicTabHost reads it,
     * the tab host must exist before it is added to the header, and the footer must be added
     * before setAdapter.
     */
    public SubForumAdapter(Activity c, String URL, Forum f) {
        super(c, URL);
        mForum = f;
        mThis = this;
        mContext = c;
        ((TopicInterface)c).setTabAdapter(this);
        CreateTopicTabHost();
        footLay = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.loadingfooter, null);
        mListView = (ListView) mContext.getLayoutInflater().inflate(R.layout.forummainview, null);
        mListView.addFooterView(footLay);
        mListView.setFooterDividersEnabled(false);
        topicAdapter = new TopicAdapter(baseContext, forumStatus.getUrl(), f, this);
        llay = new LinearLayout(c);
        llay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
        llay.setOrientation(LinearLayout.VERTICAL);
        tv = (TextView) c.getLayoutInflater().inflate(R.layout.sectiontitle, null);
        if(mForum.getName() != null) tv.setText(mForum.getName());
        llay.addView(tv);
        ImageView iv = (ImageView)c.getLayoutInflater().inflate(R.layout.lightdivider, null);
        llay.addView(iv);
        llay.addView(mTabHost);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                topicTabChange();
            }
        });
        // The title, divider and tabs are a header row, so they scroll with the topics and shift
        // every list position by getHeaderViewsCount().
        mListView.addHeaderView(llay);
        mListView.setHeaderDividersEnabled(false);
        mListView.setAdapter(topicAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer rows. For example,
                // firstVisibleItem 10 plus visibleItemCount 8 gives 18, and a list with 18 rows is
                // then at its end.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // load the next page of topics once the end of the common tab's list is reached
                if (mTabHost.getCurrentTab()==topicTabId&&(lastInScreen == totalItemCount)&&!topicAdapter.loadingMore &&topicAdapter.isFootNeeded()&&topicAdapter.getCount()!=0) {
                    topicAdapter.getTopic();
                }
            }
            public void onScrollStateChanged(AbsListView arg0, int arg1) {}
        });
        // The long-click menu is only attached if the user is logged in when the adapter is built.
        if(forumStatus.isLogin())
            mListView.setOnItemLongClickListener(new topicListLongClickListener());
        showView();
    }
    /**
     * Always reports no rows and no views, because the ListView never uses this class as its
     * adapter.
     */
    public int getCount() {
        return 0;
    }
    /**
     * Position is relative to the current tab's adapter with header rows already removed; callers
     * here subtract them first.
     */
    public Object getItem(int position) {
        return getCurAdapter().getItem(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    void parseCallBack(List result) {}

    /**
     * Posting permission always comes from the common-tab adapter, whichever tab is showing.
     */
    public boolean canPost() {
        return topicAdapter.canPost;
    }
    /**
     * With prefixes, dialog 13 is removed first so the activity builds a new instance instead of
     * showing a cached one; otherwise the editor opens directly with request code 1.
     */
    public void startNewTopic() {
        if(topicAdapter.hasPrefix()){
            mContext.removeDialog(13);
            mContext.showDialog(13);
        }else{
            Intent newIntent = new Intent(mContext,  CreateTopicActivity.class);
            newIntent.setAction(Intent.ACTION_PICK);
            newIntent.putExtra("forumStatus", forumStatus);
            newIntent.putExtra("forumid", mForum.getId());
            newIntent.putExtra("canUpload", topicAdapter.canUpload());
            mContext.startActivityForResult(newIntent, 1);
        }
    }
    /**
     * Builds two parallel arrays, one of labels and one of ids. If no prefix is required, slot 0
     * is a "no prefix" entry and the real prefixes move up by one. For example, with 3 prefixes
     * not required, both arrays have length 4 and prefix k sits at index k+1.
     */
    public Dialog getPrefixDialog(){
        String[] dialog_items;
        String[] prefix_ids;

        ArrayList<HashMap> array = topicAdapter.mPrefixes ;
        int plus = (topicAdapter.requiredPrefix() ? 0 :1); 

        dialog_items = new String[array.size()+plus];
        prefix_ids = new String[array.size()+plus];
        if(!topicAdapter.requiredPrefix()){
            dialog_items[0] = mContext.getString(R.string.no_prefix);
            prefix_ids[0] = mContext.getString(R.string.no_prefix);
        }
        for(int i  = plus ; i < array.size()+plus ; i++){
            HashMap h = array.get(i - plus);
            String nameStr;
            try {
                // Display names arrive as raw bytes and are decoded as UTF-8; the fallback uses
                // the platform default charset.
                nameStr = new String((byte[])h.get("prefix_display_name"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            	nameStr = new String((byte[])h.get("prefix_display_name"));
            }
            dialog_items[i]= nameStr;
            // The prefix id must already be a String, or this cast throws ClassCastException.
            prefix_ids[i] = (String) h.get("prefix_id");
        }


        // Final copies so the click listener can pass both arrays to the editor.
        final String[] prefix_names = dialog_items;
        final String[] prefix_values = prefix_ids;
        return new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.string_prefixes)).setItems(
                dialog_items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent newIntent = new Intent(mContext,  CreateTopicActivity.class);
                        newIntent.setAction(Intent.ACTION_PICK);
                        newIntent.putExtra("forumid", mForum.getId());
                        newIntent.putExtra("prefix_names", prefix_names);
                        newIntent.putExtra("prefix_values", prefix_values);
                        // The chosen index is sent unless a prefix is required and the first item
                        // was chosen.
                        if(!topicAdapter.requiredPrefix() || which != 0 ) {
                            newIntent.putExtra("prefix_position", which);
                        }

                        newIntent.putExtra("forumStatus", forumStatus);
                        newIntent.putExtra("canUpload", topicAdapter.canUpload());
                        mContext.startActivityForResult(newIntent, 1);
                    }
                })
                .create();
    }
    /**
     * Any tab index other than 0 or 1 maps to annAdapter, which stays null until the announcement
     * tab has been chosen once.
     */
    public TopicAdapter getCurAdapter() {
        return (mTabHost.getCurrentTab()==topicTabId
                    ?
                topicAdapter
                    :
                (mTabHost.getCurrentTab()==stickTabId ? stickAdapter :  annAdapter));
    }
    
    /**
     * Failures while removing the footer are ignored. footLay is kept so topicTabChange can add it
     * again when the list has no footer.
     */
    public void removeFooter() {
        if(footLay != null) {
            try {
                mListView.removeFooterView(footLay);
            } catch (Exception e) {
            }
        }
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so they are shifted to adapter positions here.
        position-=mListView.getHeaderViewsCount();
        // Clicks on the header map below 0 and clicks on the footer past the adapter's last item;
        // both are ignored.
        if(position >= 0 && position < getCurAdapter().getCount()) {
            Object data=getItem(position);
            if(data instanceof Forum) {
                // Forum rows open through forumItemClicked; every other row is treated as a Topic.
                forumItemClicked((Forum)getItem(position), false);
            } else { 
                // Threads opened from the announcement tab pass true to openThread; other tabs
                // pass false.
                if(mTabHost.getCurrentTab()==annTabId) {
                    ((Topic)data).openThread(mContext, true, forumStatus);
                }
                else {
                    ((Topic)data).openThread(mContext, false, forumStatus);
                }
            }
        }
    }

    public void removeItem(int position) {
        getCurAdapter().removeItem(position);
    }

    public void refresh() {
       getCurAdapter().refresh(); 
    }

    /**
     * Only Forum rows count as enabled. The position is passed through without removing header
     * rows.
     */
    public boolean isEnabled(int position) {
        if (getItem(position) instanceof Forum)
            return true;
        else
            return false;
    }

    public void updateIcons() {
        getCurAdapter().notifyDataSetChanged();
    }
    /**
     * The guest wrapper and the main layout are each built once, guarded by their null checks, so
     * the ListView is never given a second parent. The main layout is still set as content again
     * and a new ad is requested on every call.
     */
    public void showView() {
        if(!forumStatus.isLogin()&&guestView==null)
        {
            if (!forumStatus.isLogin()) {
                guestView = (RelativeLayout) mContext.getLayoutInflater().inflate(R.layout.guestview, null);
                guestForumContainer =(RelativeLayout)guestView.findViewById(R.id.maincontainer);
                buttonmenu =(LinearLayout)guestView.findViewById(R.id.buttonmenu);
                loginButton = (Button) buttonmenu.findViewById(R.id.login);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mContext.showDialog(3);
                    }
                });
                registerButton = (Button) buttonmenu.findViewById(R.id.register);
                registerButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((TabForumActivity)mContext).openRegisterPage();
                    }
                });
                viewinbroswerButton = (Button) buttonmenu.findViewById(R.id.viewinbroswer);
                viewinbroswerButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((TabForumActivity)mContext).openInBroswer();
                    }
                });
            }
            // For guests the list sits inside the guest container, and that container is later
            // placed in the main layout instead of the list.
            guestForumContainer.addView(mListView);
        }
            if(mainLayout==null)
            {
                mainLayout = (RelativeLayout) mContext.getLayoutInflater().inflate(R.layout.maintabview, null);
                RelativeLayout adLayout=(RelativeLayout)mainLayout.findViewById(R.id.ad);
                // The ad area stays hidden until an ad is received.
                adLayout.setVisibility(View.GONE);
                LinearLayout containerLayout = (LinearLayout) mainLayout.findViewById(R.id.maincontainer);
                if (!forumStatus.isLogin()) {
                    containerLayout.addView(guestView);
                } else {
                    forumLayout = new LinearLayout(mContext);
                    forumLayout.setOrientation(LinearLayout.VERTICAL);
                    forumLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
                    forumLayout.addView(mListView);
                    containerLayout.addView(forumLayout);
                }
            }
            mContext.setContentView(mainLayout);
            addDFP(); 
    }
    
    private void addDFP(){
    	 // Looks up the ad area through the activity's current content, so this must run after
    	 // setContentView.
    	 RelativeLayout adLayout=(RelativeLayout)mContext.findViewById(R.id.ad);
         if(forumStatus.isDPFEnable()){
     		try {
             	AdView ad = new AdView(mContext, AdSize.BANNER, forumStatus.getDFPString());
             	ad.setAdListener(new AdListener (){
     				@Override
     				public void onDismissScreen(Ad arg0) {
     				}
     				@Override
     				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
     					// A failed ad request hides the ad area again.
     					adLayout.setVisibility(View.GONE);		
     				}
     				@Override
     				public void onLeaveApplication(Ad arg0) {
     				}
     				@Override
     				public void onPresentScreen(Ad arg0) {
     				}

     				@Override
     				public void onReceiveAd(Ad arg0) {
     					adLayout.setVisibility(View.VISIBLE);		
     					// Any earlier ad is removed so only the newest banner shows.
     					adLayout.removeAllViews();
     					adLayout.addView(ad);
     				}
     			});
                 AdRequest ar=new AdRequest();
                 ar.addTestDevice(AdRequest.TEST_EMULATOR);
                 ar.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
                 ar.setTesting(false);
                 ad.loadAd(ar);
         }catch(Exception e){
         	// Any failure while creating or requesting the ad is only printed, and the screen is
         	// shown without the ad.
         	e.printStackTrace();
         }
     }
    }
    /**
     * Runs only when the user was logged in at construction. It always returns true, so a long
     * press never also triggers a click.
     */
    class topicListLongClickListener implements  AdapterView.OnItemLongClickListener {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The adjusted position is stored both here and on the current tab's adapter, even for
            // header or footer rows, where it is negative or past the end.
            mLongclickItemPosition=position-mListView.getHeaderViewsCount();
            getCurAdapter().mLongclickItemPosition=mLongclickItemPosition;
            // header and footer rows have no item behind them
            if (mLongclickItemPosition < 0 || mLongclickItemPosition >= getCurAdapter().getCount()) {
                return true;
            }
            if (getItem(mLongclickItemPosition) instanceof Topic) {
                Dialog dlg = ((Topic) getItem(mLongclickItemPosition)).getLongClickDialog(getCurAdapter(), mContext);
                dlg.show();
            } else if (forumStatus.isLogin()) {
                mContext.removeDialog(12);
                mContext.showDialog(12);
            }
            return true;
        }

    }
    /**
     * For example, i = 25 shows "25 <total label> @ <forum name>".
     */
    public void setSectionTitle(int i) {
        tv.setText(i+" "+mContext.getString(R.string.forumnavigateactivity_string_total_2)+" @ "+mForum.getName());
    };
    
    /**
     * Comparing against curTabId makes reselecting the shown tab do nothing. The list is rebound,
     * and the title is reset to that tab's total topic count.
     */
    protected void topicTabChange() {
        int tabId = mTabHost.getCurrentTab();
        if(tabId == topicTabId && curTabId != topicTabId ) {
            mListView.setAdapter(topicAdapter);
            topicAdapter.notifyDataSetChanged();
            setSectionTitle(topicAdapter.getTotalTopicNum());
        } else if (tabId == stickTabId && curTabId != stickTabId ) {
            if (stickAdapter == null) {
                // Created on the first visit to this tab with the "TOP" mode string. The footer is
                // added again if the list has none, for example after removeFooter.
                stickAdapter = new TopicAdapter(baseContext, forumStatus.getUrl(), mForum, this, "TOP");
                if(mListView.getFooterViewsCount()==0)
                    mListView.addFooterView(footLay);
                mListView.setAdapter(stickAdapter);
            } else {
                mListView.setAdapter(stickAdapter);
                stickAdapter.notifyDataSetChanged();
            }
            setSectionTitle(stickAdapter.getTotalTopicNum());
        } else if (tabId == annTabId && curTabId != annTabId ) {
            if (annAdapter == null) {
                // Same lazy creation for announcements, with the "ANN" mode string.
                annAdapter = new TopicAdapter(baseContext, forumStatus.getUrl(), mForum, this, "ANN");
                if(mListView.getFooterViewsCount()==0)
                    mListView.addFooterView(footLay);
                mListView.setAdapter(annAdapter);
            } else {
                mListView.setAdapter(annAdapter);
                annAdapter.notifyDataSetChanged();
            }
            setSectionTitle(annAdapter.getTotalTopicNum());

        }
        // Updated last, so every check above compares against the tab that was shown before.
        curTabId = tabId;
    }
    /**
     * Every tab uses the same dummy content, because the topics are shown in the ListView, not in
     * tab pages.
     */
    public void CreateTopicTabHost() {
        mTabHost = (TabHost) LayoutInflater.from(mContext).inflate(R.layout.tabs1, null);
        mTabHost.setup();
        // Build.VERSION.SDK is a string parsed here; below API 4 the tabs get text indicators and
        // a black full-width tab widget.
        int sdk = new Integer(Build.VERSION.SDK).intValue();
        if(sdk<4) {
            mTabHost.getTabWidget().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
        }

        TabHost.TabSpec specTab1 = mTabHost.newTabSpec("tab1");
        // The custom tab view is prepared even when the text indicator is used instead.
        View tab = Util.prepareTabView(mContext.getResources().getString(R.string.topic_radio_common), mContext, forumStatus);

        if(sdk < 4) specTab1.setIndicator(mContext.getResources().getString(R.string.topic_radio_common));
        else TabsUtil4.setTabIndicator(specTab1, tab);
        specTab1.setContent(R.id.dummycontent);
        mTabHost.addTab(specTab1);

        TabHost.TabSpec specTab2 = mTabHost.newTabSpec("tab2");
        tab = Util.prepareTabView(mContext.getResources().getString(R.string.topic_radio_sticky), mContext, forumStatus);

        if(sdk < 4) specTab2.setIndicator(mContext.getResources().getString(R.string.topic_radio_sticky));
        else TabsUtil4.setTabIndicator(specTab2, tab);
        specTab2.setContent(R.id.dummycontent);
        mTabHost.addTab(specTab2);

        // When isBB() is true, only two tabs are added, so index 2 never becomes current.
        if(!forumStatus.isBB()) {
            TabHost.TabSpec specTab3 = mTabHost.newTabSpec("tab3");
            tab = Util.prepareTabView(mContext.getResources().getString(R.string.topic_radio_ann), mContext, forumStatus);

            if(sdk < 4) specTab3.setIndicator(mContext.getResources().getString(R.string.topic_radio_ann));
            else TabsUtil4.setTabIndicator(specTab3, tab);
            specTab3.setContent(R.id.dummycontent);
            mTabHost.addTab(specTab3);
        }
    }
    /**
     * The sticky and announcement adapters may never have been created, hence the null checks.
     */
    public void destroy() {
        if(topicAdapter!=null)
            topicAdapter.destroy();
        if(stickAdapter!=null)
            stickAdapter.destroy();
        if(annAdapter!=null)
            annAdapter.destroy();
    }
}
