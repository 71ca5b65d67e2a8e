/*
 * Shows stored events grouped by event type 0, 1 and 2, each type as a colored button that opens a
 * list of that type's rows. onCreateView binds the views, opens the ORMLite Dao and fills
 * typeColor and dayList. onResume then rebuilds groupList and childList through getList, so both
 * hold parallel entries whose indices match the buttons and the ExlistAdapter groups. getList
 * turns each Events row into a map of display values and flags, adds placeholder rows for dayList
 * dates that have no event, and sorts each list by start time. itemAdapter draws those maps with a
 * date header only where the date changes, and shows either the title or a playable voice clip;
 * onClick swaps between the button panel and that single list.
 */
package com.gartatra;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.j256.ormlite.dao.Dao;
import com.gartatra.audio.MediaManager;
import com.gartatra.db.DatabaseHelper;
import com.gartatra.dbbean.Events;
import com.gartatra.utils.CalendarProvider;
import com.gartatra.utils.ColorUtil;
import com.gartatra.utils.CommonUtil;
import com.gartatra.utils.SharedPreferencesUtils;
import com.gartatra.view.MaxListView;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentClassifyList extends Fragment implements View.OnTouchListener,ExpandableListView.OnGroupClickListener,View.OnClickListener {
	/**
	 * One map per event type, in type order 0, 1, 2, holding "typeId" and a "typeName" label that
	 * ends with the count of real events; index i here pairs with childList index i. Rebuilt in
	 * each onResume.
	 */
	private List<Map<String, Object>> groupList;//first
	/**
	 * Row maps for each group, in the same order as groupList. After getList each inner list is
	 * sorted by "start" and has at least one row whose startdate equals each dayList entry.
	 */
	private List<List<Map<String, Object>>> childList;//second
	/**
	 * Built over groupList and childList at the end of onResume, so it sees the lists that getList
	 * has just filled.
	 */
	private ExlistAdapter exAdapter;
	/**
	 * Adapter for the single listView; replaced on each type-button click and dropped when the
	 * list panel closes.
	 */
	private itemAdapter adapter;
	private String[] groupFrom = { "typeId","typeName" };
	/**
	 * Its only entry is the key under which getChildListDataByTypeId wraps each row map.
	 */
	private String[] childFrom = { "child" };
	/**
	 * Read from the "language" preference in onResume, defaulting to -1, and passed to
	 * CommonUtil.getday and getWeekOfDate whenever weekday text is built.
	 */
	private int languageFlag;

	private LinearLayout ll_type1,ll_type2,ll_type3;
	private int[] groupTo = { R.id.linear_type_group,  R.id.type_group};
	private static int[] groupState = { 0, 0, 0 };
	private boolean calendarFlg = true;
	/**
	 * Raw map filled by ColorUtil.setTypeColor and keyed by the strings "1", "2" and "3"; event
	 * type 0 uses key "1", type 1 key "2", type 2 key "3". Each value goes through
	 * Integer.parseInt(toString()), so it must print as a decimal int.
	 */
	private HashMap typeColor;
	/**
	 * Voice files are looked up as this directory plus the row's "voice_name".
	 */
	private final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gartatra/";
	/**
	 * The three date strings set in onCreateView; getList matches them against each row's
	 * "startdate" and adds a placeholder row for any date that no row has. onCreateView runs
	 * before onResume, so the list is filled when getList reads it.
	 */
	List<String> dayList = new ArrayList<String>();
	private Events events;
	/**
	 * Stays unset when db() catches an SQLException.
	 */
	private Dao<Events, Integer> eventsDao;
	private DatabaseHelper helper;


	private LinearLayout ll_but_work,ll_but_trip,ll_but_life,ll_but_top;
	private TextView tv_type_work,tv_type_trip,tv_type_life,tv_type_top,tv_sign_top;
	private ImageView imageTuBiao;
	private LinearLayout ll_butGroup,ll_listGroup;
	private ListView listView;

	StickyLayoutHelper layouthelper;
	/**
	 * Scratch reference reused for each GradientDrawable recolored in onCreateView and onClick; it
	 * carries nothing from one use to the next.
	 */
	GradientDrawable drawable ;

	public FragmentClassifyList() {
		super();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frame_classifylist, container, false);

		 ll_butGroup=view.findViewById(R.id.main_type_linear_body);
		 ll_but_work=view.findViewById(R.id.button1);
		 ll_but_trip=view.findViewById(R.id.button2);
		 ll_but_life=view.findViewById(R.id.button3);
		 tv_type_work=view.findViewById(R.id.type_group1);
		 tv_type_trip=view.findViewById(R.id.type_group2);
		 tv_type_life=view.findViewById(R.id.type_group3);
		 ll_type1=view.findViewById(R.id.linear_type_group1);
		 ll_type2=view.findViewById(R.id.linear_type_group2);
		 ll_type3=view.findViewById(R.id.linear_type_group3);

		 ll_listGroup=view.findViewById(R.id.ll_list);
		 listView=view.findViewById(R.id.listView);
		 ll_but_top=view.findViewById(R.id.show_linear_up);

		 tv_type_top=view.findViewById(R.id.type_group);
		 tv_sign_top=view.findViewById(R.id.tv_sign);

		 // All four click targets route to this fragment's onClick, which switches on the view id.
		 ll_but_work.setOnClickListener(this);
		 ll_but_trip.setOnClickListener(this);
		 ll_but_life.setOnClickListener(this);
		 ll_but_top.setOnClickListener(this);

		// Must run before onResume, because getList queries eventsDao.
		db();
		layouthelper=new StickyLayoutHelper(false);
		typeColor = new HashMap();
		// typeColor has to be filled before the three button backgrounds below are colored from
		// it.
		ColorUtil.setTypeColor(typeColor,getContext());
		
		 // Each button's own GradientDrawable background takes its type's color: button1 key "1",
		 // button2 key "2", button3 key "3".
		 drawable = (GradientDrawable) ll_but_work.getBackground();
	     drawable.setColor(Integer.parseInt(typeColor.get("1").toString()));


		 drawable = (GradientDrawable) ll_but_trip.getBackground();
	     drawable.setColor(Integer.parseInt(typeColor.get("2").toString()));

		 drawable = (GradientDrawable) ll_but_life.getBackground();
	     drawable.setColor(Integer.parseInt(typeColor.get("3").toString()));

		 // The top bar starts with "-", the same sign getGroupView shows for an expanded group.
		 tv_sign_top.setText("-");
		// dayList is a field, so it is cleared first; a recreated view would otherwise append
		// three more dates to the earlier ones.
		dayList.clear();
		dayList.add(CommonUtil.getToday());
		dayList.add(CommonUtil.getTomorrow());
		dayList.add(CommonUtil.getTomorrowTom());

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// New lists each time, so returning to the fragment reads the database again instead of
		// appending a second set of groups.
		groupList = new ArrayList<Map<String, Object>>();
		childList = new ArrayList<List<Map<String, Object>>>();
		// The int cast unboxes the Object from getParam, so the stored value must be an Integer.
		languageFlag = (int) SharedPreferencesUtils.getParam(getActivity(), "language", -1);
		try {
			getList();

			// These labels read groups 0, 1 and 2, so they rely on getList having appended all
			// three; each label carries that type's event count.
			tv_type_work.setText(groupList.get(0).get("typeName").toString());
			tv_type_trip.setText(groupList.get(1).get("typeName").toString());
			tv_type_life.setText(groupList.get(2).get("typeName").toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Built with the application context, which itemAdapter later inflates its rows from, so
		// those rows use the application's theme.
		exAdapter = new ExlistAdapter(getActivity().getApplicationContext(), groupList, childList);
	}

    @Override
    public void onPause() {
        super.onPause();
        // Calls MediaManager.pause, the counterpart of the playSound call in itemAdapter's player
        // click handler, each time the fragment pauses.
        MediaManager.pause();
    }
    
    /**
     * Fetches the shared DatabaseHelper for the activity and from it the Dao for Events. On
     * SQLException the stack trace is printed and eventsDao is left unset.
     */
    private void db(){
    	try {
			helper=DatabaseHelper.getHelper(getActivity());
			eventsDao=helper.getDao(Events.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * Builds one group entry and one child list per event type 0, 1 and 2, appended in that order.
     * Every child row needs a Long "start" for the later sort, and an int "typeId", "doneFlg" and
     * "voice_flg" for itemAdapter's casts. If an SQLException occurs partway, only the groups
     * finished so far are present.
     */
    private void getList() throws ParseException {
    	// Preference "eventend": 0 keeps only events whose done_flg is 0, and any other value also
    	// includes finished ones. Rows with delFlg 1 are excluded either way.
    	int eventendflag = (int) SharedPreferencesUtils.getParam(getActivity(), "eventend", 0);

		// Preference "expire": 0 drops events whose "start" is below the value from
		// CommonUtil.getTimesmorning, and any other value keeps them.
		int expire = (int) SharedPreferencesUtils.getParam(getActivity(), "expire", 0);
		long time = CommonUtil.getTimesmorning();
		List<Events> list=null;

		try {
			List<Map<String, Object>> lmap = new ArrayList<Map<String, Object>>();

			if(eventendflag==0){
				// Only this first query orders by start. The type 1 and 2 queries below come back
				// in the database's order, and all three lists are sorted by "start" at the end.
				list=eventsDao.queryBuilder().orderBy("start",true).where().eq("event_type", 0).and().eq("done_flg", 0).and().ne("delFlg", 1).query();
			}else{
				list=eventsDao.queryBuilder().orderBy("start",true).where().eq("event_type", 0).and().ne("delFlg", 1).query();
			}

			for (int x = 0; x < list.size(); x++) {
				HashMap<String, Object> para = new HashMap<String, Object>();
				para.put("typeId", list.get(x).getEvent_type());
				// Rewrites start_day from the yyyy-MM-dd pattern to yyyy-M-dd, the form matched
				// against dayList strings and split on '-' by itemAdapter.
				para.put("startdate",CommonUtil.StringPattern(list.get(x).getStart_day(),"yyyy-MM-dd","yyyy-M-dd"));
				para.put("starttime",list.get(x).getStart_time());
				para.put("endtime",list.get(x).getEnd_time());
				para.put("content", list.get(x).getTitle());
				para.put("doneFlg", list.get(x).getDone_flg());
				para.put("ampm", CommonUtil.timeAMPM(list.get(x).getStart_time()));
				para.put("voice_flg", list.get(x).getVoice_flg());
				para.put("voice_name", list.get(x).getVoice_name());
				para.put("allday",list.get(x).getAllDay());
				para.put("start", list.get(x).getStart());

				// hdnFlg is 1 when this row has the same start_day as the previous query row, and
				// firstData is 1 when it does not; the first row gets 0 for both. For start_days
				// A, A, B this gives hdnFlg 0, 1, 0 and firstData 0, 0, 1. Both flags follow raw
				// query order, set before the expire filter drops rows and before the sort.
				if (x > 0) {
					int d = equal(list.get(x).getStart_day(),list.get(x - 1).getStart_day());
					para.put("hdnFlg", d);
					if(d==0){
						para.put("firstData", 1);
					}else{
						para.put("firstData", 0);
					}
				}else{
					para.put("hdnFlg", 0);
					para.put("firstData", 0);
				}
				// With expire 0, an event whose start is one millisecond below time is left out,
				// while one exactly equal to time is kept.
				if(expire==0){
					if(list.get(x).getStart() >= time){
						lmap.add(para);
					}
				}else{
					lmap.add(para);
				}
			}
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("typeId",0);
			// The count is taken before placeholder rows are added, so a type with no real events
			// shows (0件) even though its list then gets three placeholder rows.
			map.put("typeName", getString(R.string.all_working)+"("+lmap.size()+"件)");

			groupList.add(map);
			
			// No real events: one placeholder per dayList date, with content R.string.no, times
			// "00" so itemAdapter shows an empty time, and start at that date's 00:00 from
			// CommonUtil.timeInMillis so it sorts into place.
			if(lmap.size()==0){
				for(int y=0;y<dayList.size();y++){
					HashMap<String, Object> para = new HashMap<String, Object>();
						para.put("typeId", 0);
						para.put("startdate", dayList.get(y).toString());
						para.put("starttime", "00");
						para.put("endtime", "00");
						para.put("content", getResources().getString(R.string.no));
						para.put("doneFlg", 0);
						para.put("ampm", "am");
						para.put("voice_flg", 0);
						para.put("voice_name", "");
						para.put("allday", 0);
						para.put("hdnFlg", 0);
						para.put("firstData", 0);
						para.put("start", Long.parseLong(CommonUtil.timeInMillis(dayList.get(y).toString() + " "+"00"+":"+"00")));
						
						lmap.add(para);
				}
			}else{
				// For each dayList date, scan rows until one has that startdate and break.
				// Reaching the last index without a match appends a placeholder; the list grows by
				// one, the next index is that placeholder, it matches, and the scan stops. For
				// rows dated only D1 with dayList D0, D1, D2: D0 gets a placeholder, D1 matches at
				// index 0, and D2 gets one after both earlier rows fail to match.
				for(int y=0;y<dayList.size();y++){
					for(int x=0;x<lmap.size();x++){
						if(!(lmap.get(x).get("startdate").toString().equals(dayList.get(y)))){
							if(x==lmap.size()-1){
								if(!(lmap.get(x).get("startdate").toString().equals(dayList.get(y)))){
									HashMap<String, Object> para = new HashMap<String, Object>();
									para.put("typeId", 0);
									para.put("startdate", dayList.get(y).toString());
									para.put("starttime", "00");
									para.put("endtime", "00");
									para.put("content", getResources().getString(R.string.no));
									para.put("doneFlg", 0);
									para.put("ampm", "am");
									para.put("voice_flg", 0);
									para.put("voice_name", "");
									para.put("allday", 0);
									para.put("hdnFlg", 0);
									para.put("firstData", 0);
									para.put("start", Long.parseLong(CommonUtil.timeInMillis(dayList.get(y).toString() + " "+"00"+":"+"00")));
									
									lmap.add(para);
								}
							}
							continue;
						}else{
							break;
						}
					}
				}
			}
			// Ascending by the Long "start" values, returning 1, 0 or -1. Collections.sort is
			// stable, so a real row and a placeholder with equal start keep their insertion order,
			// real rows first.
			Collections.sort(lmap, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					return (Long) o1.get("start") > (Long) o2.get("start") ? 1 : (((Long) o1.get("start")).longValue() == ((Long) o2.get("start")).longValue() ? 0 : -1);
				}
			});
			// Appended right after its group map, which keeps groupList and childList
			// index-aligned.
			childList.add(lmap);

			// Type 1 repeats the type 0 steps with its own typeId and label; only the query lacks
			// the orderBy.
			List<Map<String, Object>> lmap1 = new ArrayList<Map<String, Object>>();
			List<Events> list1 = null;
			if(eventendflag==0){
				list1 = eventsDao.queryBuilder().where().eq("event_type", 1).and().eq("done_flg", 0).and().ne("delFlg", 1).query();
			}else{
				list1 = eventsDao.queryBuilder().where().eq("event_type", 1).and().ne("delFlg", 1).query();
			}

			for (int x = 0; x < list1.size(); x++) {
				HashMap<String, Object> para = new HashMap<String, Object>();
				para.put("typeId", list1.get(x).getEvent_type());
				para.put("startdate", CommonUtil.StringPattern(list1.get(x).getStart_day(),"yyyy-MM-dd","yyyy-M-dd"));
				para.put("starttime", list1.get(x).getStart_time());
				para.put("endtime", list1.get(x).getEnd_time());
				para.put("content", list1.get(x).getTitle());
				para.put("doneFlg", list1.get(x).getDone_flg());
				para.put("ampm", CommonUtil.timeAMPM(list1.get(x).getStart_time()));
				para.put("voice_flg", list1.get(x).getVoice_flg());
				para.put("voice_name", list1.get(x).getVoice_name());
				para.put("allday", list1.get(x).getAllDay());
				para.put("start", list1.get(x).getStart());

				if (x > 0) {
					// With no orderBy on this query, the previous row is whichever row the
					// database returned before this one.
					int d = equal(list1.get(x).getStart_day(),list1.get(x - 1).getStart_day());
					para.put("hdnFlg", d);
					if(d==0){
						para.put("firstData", 1);
					}else{
						para.put("firstData", 0);
					}
				}else{
					para.put("hdnFlg", 0);
					para.put("firstData", 0);
				}
				if(expire==0){
					if(list1.get(x).getStart() >= time){
						lmap1.add(para);
					}
				}else{
					lmap1.add(para);
				}
			}
			
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("typeId",1);
			map1.put("typeName", getString(R.string.all_schedule)+"("+lmap1.size()+"件)");

			groupList.add(map1);
			
			if(lmap1.size()==0){
				for(int y=0;y<dayList.size();y++){
					HashMap<String, Object> para = new HashMap<String, Object>();
					para.put("typeId", 1);
					para.put("startdate", dayList.get(y).toString());
					para.put("starttime", "00");
					para.put("endtime", "00");
					para.put("content", getResources().getString(R.string.no));
					para.put("doneFlg", 0);
					para.put("ampm", "am");
					para.put("voice_flg", 0);
					para.put("voice_name", "");
					para.put("allday", 0);
					para.put("start", Long.parseLong(CommonUtil.timeInMillis(dayList.get(y).toString() + " "+"00"+":"+"00")));
					para.put("hdnFlg", 0);
					para.put("firstData", 0);
					
					lmap1.add(para);
				}
			}else{
				for(int y=0;y<dayList.size();y++){
					for(int x=0;x<lmap1.size();x++){
						if(!(lmap1.get(x).get("startdate").toString().equals(dayList.get(y)))){
							if(x==lmap1.size()-1){
								if(!(lmap1.get(x).get("startdate").toString().equals(dayList.get(y)))){
									HashMap<String, Object> para = new HashMap<String, Object>();
									para.put("typeId", 1);
									para.put("startdate", dayList.get(y).toString());
									para.put("starttime", "00");
									para.put("endtime", "00");
									para.put("content", getResources().getString(R.string.no));
									para.put("doneFlg", 0);
									para.put("ampm", "am");
									para.put("voice_flg", 0);
									para.put("voice_name", "");
									para.put("allday", 0);
									para.put("hdnFlg", 0);
									para.put("firstData", 0);
									para.put("start", Long.parseLong(CommonUtil.timeInMillis(dayList.get(y).toString() + " "+"00"+":"+"00")));
									
									lmap1.add(para);
								}
							}
							continue;
						}else{
							break;
						}
					}
				}
			}
			
			Collections.sort(lmap1, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					return (Long) o1.get("start") > (Long) o2.get("start") ? 1 : (((Long) o1.get("start")).longValue() == ((Long) o2.get("start")).longValue() ? 0 : -1);
				}
			});
			childList.add(lmap1);

			// Type 2 follows the same steps again, with typeId 2 and the all_live label.
			List<Map<String, Object>> lmap2 = new ArrayList<Map<String, Object>>();
			List<Events> list2 = null;

			if(eventendflag==0){
				list2 = eventsDao.queryBuilder().where().eq("event_type", 2).and().eq("done_flg", 0).and().ne("delFlg", 1).query();
			}else{
				list2 = eventsDao.queryBuilder().where().eq("event_type", 2).and().ne("delFlg", 1).query();
			}

			for (int x = 0; x < list2.size(); x++) {
				HashMap<String, Object> para = new HashMap<String, Object>();
				para.put("typeId", list2.get(x).getEvent_type());
				para.put("startdate", CommonUtil.StringPattern(list2.get(x).getStart_day(),"yyyy-MM-dd","yyyy-M-dd"));
				para.put("starttime", list2.get(x).getStart_time());
				para.put("endtime", list2.get(x).getEnd_time());
				para.put("content", list2.get(x).getTitle());
				para.put("doneFlg", list2.get(x).getDone_flg());
				para.put("ampm", CommonUtil.timeAMPM(list2.get(x).getStart_time()));
				para.put("voice_flg", list2.get(x).getVoice_flg());
				para.put("voice_name", list2.get(x).getVoice_name());
				para.put("allday",list2.get(x).getAllDay());
				para.put("start", list2.get(x).getStart());

				if (x > 0) {
					int d = equal(list2.get(x).getStart_day(),list2.get(x - 1).getStart_day());
					para.put("hdnFlg", d);
					if(d==0){
						para.put("firstData", 1);
					}else{
						para.put("firstData", 0);
					}
				}else{
					para.put("hdnFlg", 0);
					para.put("firstData", 0);
				}
				if(expire==0){
					if(list2.get(x).getStart() >= time){
						lmap2.add(para);
					}
				}else{
					lmap2.add(para);
				}
			}
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("typeId",2);
			map2.put("typeName", getString(R.string.all_live)+"("+lmap2.size()+"件)");

			groupList.add(map2);
			if(lmap2.size()==0){
				for(int y=0;y<dayList.size();y++){
					HashMap<String, Object> para = new HashMap<String, Object>();
					para.put("typeId", 2);
					para.put("startdate", dayList.get(y).toString());
					para.put("starttime", "00");
					para.put("endtime", "00");
					para.put("content", getResources().getString(R.string.no));
					para.put("doneFlg", 0);
					para.put("ampm", "am");
					para.put("voice_flg", 0);
					para.put("voice_name", "");
					para.put("allday", 0);
					para.put("start", Long.parseLong(CommonUtil.timeInMillis(dayList.get(y).toString() + " "+"00"+":"+"00")));
					para.put("hdnFlg", 0);
					para.put("firstData", 0);
					
					lmap2.add(para);
				}
			}else{
				for(int y=0;y<dayList.size();y++){
					for(int x=0;x<lmap2.size();x++){
						if(!(lmap2.get(x).get("startdate").toString().equals(dayList.get(y)))){
							if(x==lmap2.size()-1){
								if(!(lmap2.get(x).get("startdate").toString().equals(dayList.get(y)))){
									HashMap<String, Object> para = new HashMap<String, Object>();
									para.put("typeId", 2);
									para.put("startdate", dayList.get(y).toString());
									para.put("starttime", "00");
									para.put("endtime", "00");
									para.put("content", getResources().getString(R.string.no));
									para.put("doneFlg", 0);
									para.put("ampm", "am");
									para.put("voice_flg", 0);
									para.put("voice_name", "");
									para.put("start", Long.parseLong(CommonUtil.timeInMillis(dayList.get(y).toString() + " "+"00"+":"+"00")));
									para.put("allday", 0);
									para.put("hdnFlg", 0);
									para.put("firstData", 0);
									
									lmap2.add(para);
								}
							}
							continue;
						}else{
							break;
						}
					}
				}
			}
			
			Collections.sort(lmap2, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					return (Long) o1.get("start") > (Long) o2.get("start") ? 1 : (((Long) o1.get("start")).longValue() == ((Long) o2.get("start")).longValue() ? 0 : -1);
				}
			});
			// Only after this third add do groupList and childList both hold three entries.
			childList.add(lmap2);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    			

	}

	/**
	 * Reads one type's events through CalendarProvider instead of the Dao. Each row becomes a map
	 * with String flags and a String typeId, stored inside an outer map under childFrom[0].
	 */
	@SuppressLint("SimpleDateFormat")
	private List<Map<String, Object>> getChildListDataByTypeId(String eventType) throws ParseException {
		List<Map<String, Object>> lmap = new ArrayList<Map<String, Object>>();
		Context context = getActivity().getApplicationContext();
		// Column indices read below follow this projection: 0 _id, 7 start_day, 9 start_time, 12
		// title, 15 done_flg. The sort order is null, so rows arrive in the provider's default
		// order.
		Cursor cursor = context.getContentResolver().query(
				CalendarProvider.CONTENT_URI,
				new String[] { "_id", "event", "location", "description",
						"start", "end", "calendar_id", "start_day", "end_day",
						"start_time", "end_time", "event_id", "title", "allDay",
						"event_type", "done_flg" },
				"event_type = ?", new String[] { eventType 	}, null);
		// Holds the previous row's converted date; the row read while it still has its initial
		// value is treated as the first row.
		String bookDate = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> childMap = new HashMap<String, Object>();

				// firstData marks the row read while bookDate still holds its initial value, which
				// is the first row.
				if("".equals(bookDate)){
					childMap.put("firstData", "1");
				}else{
					childMap.put("firstData", "0");
				}

				// Compared before bookDate is updated, so hdnFlg is "1" when this row's converted
				// start_day equals the previous row's.
				if(bookDate.equals(CommonUtil.GetDateTimeByMJD(cursor.getString(7)))){
					childMap.put("hdnFlg", "1");
				}else{
					childMap.put("hdnFlg", "0");
				}

				
				bookDate = CommonUtil
						.GetDateTimeByMJD(cursor.getString(7));

				// Unlike the plain yyyy-M-dd of getList, this startdate has two spaces on each
				// side of the date and ends with CommonUtil.getWeekOfDate's text.
				childMap.put("startdate", "  "
						+ bookDate
						+ "  "
						+ CommonUtil.getWeekOfDate(bookDate,languageFlag));
				childMap.put("starttime", CommonUtil.getHourMinute(cursor.getString(9)));

				// A null title becomes an empty string.
				childMap.put("content", cursor.getString(12) == null ? "" : cursor.getString(12));
				childMap.put("eventId", cursor.getString(0));

				childMap.put("doneFlg", cursor.getString(15));
				childMap.put("typeId", eventType);

				map.put(childFrom[0], childMap);
				lmap.add(map);

			}
			// A null cursor skips the loop and the close, and yields an empty list.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return lmap;
	}

	/**
	 * Sets done_flg to 1 on the provider row with this _id; unFinishEvent below sets it back to 0.
	 */
	private void finishEvent(Context context, String eventId) {
		ContentValues values = new ContentValues();

		values.put("done_flg", 1);
		context.getContentResolver().update(CalendarProvider.CONTENT_URI,
				values, "_id = ?", new String[] { eventId });
	}

	private void unFinishEvent(Context context, String eventId) {
		ContentValues values = new ContentValues();

		values.put("done_flg", 0);
		context.getContentResolver().update(CalendarProvider.CONTENT_URI,
				values, "_id = ?", new String[] { eventId });
	}

	/**
	 * Deletes the provider row with this _id.
	 */
	private void delEvent(Context context, String eventId) {
		context.getContentResolver().delete(CalendarProvider.CONTENT_URI,
				"_id = ? ", new String[] { eventId });
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Toggles the group and returns true, which tells ExpandableListView the click is handled
		// so its own toggle does not also run. Expansion is done with animate set to false.
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			parent.expandGroup(groupPosition, false);
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * Shows each group as a colored header and that group's whole row list as one nested list
	 * view.
	 */
	public class ExlistAdapter extends BaseExpandableListAdapter {
		private Context context;
		/**
		 * Initialized when the adapter is constructed, so the fragment must be attached to an
		 * activity at that moment, as it is in onResume.
		 */
		private LayoutInflater inflater=getActivity().getLayoutInflater();
		private List<Map<String, Object>> group;// 一级列表元素集合
		private List<List<Map<String, Object>>> children;// 二级列表元素集合
		itemAdapter lvadapter;

		public ExlistAdapter(Context context, List<Map<String, Object>> group,
				List<List<Map<String, Object>>> children) {
			this.context = context;
			this.group = group;
			this.children = children;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the group's whole row list; given getChildrenCount, childPosition is always
			// 0.
			return children.get(groupPosition);
			

		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change when groupList is rebuilt, so they are not
			// reported as stable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is passed in; otherwise the old header is
			// rebound.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.type_groups, parent, false);

			}
			TextView title = convertView.findViewById(R.id.type_group);
			LinearLayout layout = convertView.findViewById(R.id.linear_type_group);
			LinearLayout ll=convertView.findViewById(R.id.show_linear_up);


			String t = group.get(groupPosition).get("typeName").toString();

	        title.setText(t);

			// typeId is stored as an int, so this unboxing cast needs an Integer. Type 0 takes
			// color key "1", 1 takes "2", 2 takes "3"; any other id leaves the drawable's color as
			// it is.
			int typeId=(Integer)group.get(groupPosition).get("typeId");

			GradientDrawable drawable = (GradientDrawable)ll.getBackground();

			if(typeId ==0){
				drawable.setColor(Integer.parseInt(typeColor.get("1").toString()));
			}else if(typeId==1){
				drawable.setColor(Integer.parseInt(typeColor.get("2").toString()));
			}else if(typeId==2){
				drawable.setColor(Integer.parseInt(typeColor.get("3").toString()));
			}
			
			TextView parentImage = convertView.findViewById(R.id.tv_sign);

			// Expanded shows "-" and collapsed shows "+". Lists built by getList hold a row for
			// each dayList date, so the size check passes for them.
			if (isExpanded) {
				if ((children.get(groupPosition)).size() > 0) {
					parentImage.setText("-");
				} 
			} else {
				parentImage.setText("+");
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			// A fresh holder is built on each call, then replaced by the tagged one when a view is
			// recycled.
			ChildHolderView holderView = new ChildHolderView();
			
			// A new itemAdapter is made on every call and set on the nested list, so the rows
			// always reflect this group's current list.
			lvadapter = new itemAdapter(context,children.get(groupPosition));
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.type_listview, parent, false);
				holderView.lv=convertView.findViewById(R.id.type_lv);

				convertView.setTag(holderView);
			}else {  
				holderView = (ChildHolderView) convertView.getTag();  
            } 

			holderView.lv.setListViewHeight(600);
			holderView.lv.setAdapter(lvadapter);
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	/**
	 * Caches the nested list view in a child view's tag for reuse.
	 */
	class ChildHolderView {
		MaxListView lv;
	}
	
	/**
	 * Binds one row map per list item; used both in the nested group lists and in listView after a
	 * type button is clicked.
	 */
	class itemAdapter extends BaseAdapter {
		Context mContext;
		List<Map<String, Object>> children;
		/**
		 * Holder of the row being bound; each getView call reassigns it, so code that runs later,
		 * such as a click handler, has to capture what it needs in locals.
		 */
		HolderView holderView = null;

		public itemAdapter(Context context, List<Map<String, Object>> children) {
			this.mContext = context;
			this.children = children;
		}

		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Sub-views are looked up once per inflated row and kept in the tag for recycled rows.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.type_children, parent, false);
				holderView.tv_date = convertView.findViewById(R.id.type_event_startdate);
				holderView.tv_content = convertView.findViewById(R.id.type_event_content);
				holderView.tv_time = convertView.findViewById(R.id.type_event_starttime);
				holderView.tv_ampm = convertView.findViewById(R.id.tv_subsection);
				holderView.rl_color = convertView.findViewById(R.id.linear_type_child);
				holderView.rl_player = convertView.findViewById(R.id.rl_player);
				holderView.line = convertView.findViewById(R.id.line);
				holderView.tv_voicetime = convertView.findViewById(R.id.tv_time);
				holderView.mAnimView =   convertView.findViewById(R.id.id_recorder_anim);
				holderView.rl_line=convertView.findViewById(R.id.rl_line);
				holderView.iv_type=convertView.findViewById(R.id.iv_type);
				holderView.tv_year=convertView.findViewById(R.id.tv_year);
				holderView.tv_month=convertView.findViewById(R.id.tv_month);
                holderView.tv_day=convertView.findViewById(R.id.textView26);
                holderView.tv_week=convertView.findViewById(R.id.tv_week);
				convertView.setTag(holderView);
			}else {  
                holderView = (HolderView) convertView.getTag();  
            } 

			// Placeholder rows have starttime and endtime "00", giving "00-00", which is shown as
			// an empty time further down.
			String time = children.get(position).get("starttime").toString()+"-"+children.get(position).get("endtime").toString();

			String date = children.get(position).get("startdate").toString();
			// startdate is in yyyy-M-dd form, so the split gives year, month and day parts, and
			// s1[1]+"-"+s1[2] shows month and day.
			String[] s1 = children.get(position).get("startdate").toString().split("-");

			// The first row always shows the full header: year, month with R.string.month, weekday
			// in parentheses and month-day.
			if(position==0){
				holderView.tv_date.setVisibility(View.VISIBLE);
				holderView.tv_year.setVisibility(View.VISIBLE);
				holderView.tv_month.setVisibility(View.VISIBLE);
				holderView.tv_week.setVisibility(View.VISIBLE);
				holderView.line.setVisibility(View.VISIBLE);
				String[] str = date.split("-");
				holderView.tv_year.setText(str[0]);
				holderView.tv_month.setText(str[1]+ getResources().getString(R.string.month));
				holderView.tv_week.setText("(" + CommonUtil.getday(date, languageFlag) + ")");
				holderView.tv_date.setText(s1[1]+"-"+s1[2]);
				String week = CommonUtil.getday(date, languageFlag);
				// Date and weekday turn red when CommonUtil.getday returns one of these three
				// labels, and black otherwise.
				if(week.equals("六") || week.equals("日") || week.equals("土")){
					holderView.tv_week.setTextColor(Color.RED);
					holderView.tv_date.setTextColor(Color.RED);
				}else{
					holderView.tv_week.setTextColor(Color.BLACK);
					holderView.tv_date.setTextColor(Color.BLACK);
				}

				// startdate goes through StringPattern from yyyy-MM-dd to yyyy-M-dd and is
				// compared with the three CommonUtil day strings to pick the today_date,
				// tomorrowcn or acquired label; any other date hides the label.
				if(CommonUtil.StringPattern(children.get(position).get("startdate").toString(),"yyyy-MM-dd","yyyy-M-dd").equals(CommonUtil.getToday())){
					holderView.tv_day.setVisibility(View.VISIBLE);
					holderView.tv_day.setText(R.string.today_date);
				}else if(CommonUtil.StringPattern(children.get(position).get("startdate").toString(),"yyyy-MM-dd","yyyy-M-dd").equals(CommonUtil.getTomorrow())){
					holderView.tv_day.setVisibility(View.VISIBLE);
					holderView.tv_day.setText(R.string.tomorrowcn);
				}else if(CommonUtil.StringPattern(children.get(position).get("startdate").toString(),"yyyy-MM-dd","yyyy-M-dd").equals(CommonUtil.getTomorrowTom())){
					holderView.tv_day.setVisibility(View.VISIBLE);
					holderView.tv_day.setText(R.string.acquired);
				}else{
					holderView.tv_day.setVisibility(View.GONE);
				}
			}
			
			// A later row hides the header when its startdate equals the previous row's, so all
			// rows of one date share a single header.
			if(position>0){
				if(children.get(position).get("startdate").equals(children.get(position - 1).get("startdate"))){
					holderView.tv_date.setVisibility(View.GONE);
					holderView.tv_year.setVisibility(View.GONE);
					holderView.tv_month.setVisibility(View.GONE);
					holderView.line.setVisibility(View.GONE);
					holderView.tv_week.setVisibility(View.GONE);
				}else{
					holderView.tv_date.setVisibility(View.VISIBLE);
					holderView.line.setVisibility(View.VISIBLE);
					holderView.tv_week.setVisibility(View.VISIBLE);
				    String week = CommonUtil.getday(date, languageFlag);
					holderView.tv_week.setText("(" + CommonUtil.getday(date, languageFlag) + ")");

				    String[] s2 = children.get(position - 1).get("startdate").toString().split("-");
					holderView.tv_date.setText(s1[1]+"-"+s1[2]);

					if(week.equals("六") || week.equals("日") || week.equals("土")){
						holderView.tv_week.setTextColor(Color.RED);
						holderView.tv_date.setTextColor(Color.RED);
					}else{
						holderView.tv_week.setTextColor(Color.BLACK);
						holderView.tv_date.setTextColor(Color.BLACK);
					}

					// Year and month are shown only when they differ from the previous row's. For
					// a previous row Y-3-30 and this row Y-4-01, the year is hidden and the month
					// shows 4 with R.string.month.
					if(!s1[0].equals(s2[0])){
						holderView.tv_year.setVisibility(View.VISIBLE);
						holderView.tv_year.setText(s1[0]);
					}else{
						holderView.tv_year.setVisibility(View.GONE);
					}

					if(!s1[1].equals(s2[1])){
						holderView.tv_month.setVisibility(View.VISIBLE);
						holderView.tv_month.setText(s1[1]+ getResources().getString(R.string.month));
					}else{
						holderView.tv_month.setVisibility(View.GONE);
					}
					if(CommonUtil.StringPattern(children.get(position).get("startdate").toString(),"yyyy-MM-dd","yyyy-M-dd").equals(CommonUtil.getToday())){
						holderView.tv_day.setVisibility(View.VISIBLE);
						holderView.tv_day.setText(R.string.today_date);
					}else if(CommonUtil.StringPattern(children.get(position).get("startdate").toString(),"yyyy-MM-dd","yyyy-M-dd").equals(CommonUtil.getTomorrow())){
						holderView.tv_day.setVisibility(View.VISIBLE);
						holderView.tv_day.setText(R.string.tomorrowcn);
					}else if(CommonUtil.StringPattern(children.get(position).get("startdate").toString(),"yyyy-MM-dd","yyyy-M-dd").equals(CommonUtil.getTomorrowTom())){
						holderView.tv_day.setVisibility(View.VISIBLE);
						holderView.tv_day.setText(R.string.acquired);
					}else{
						holderView.tv_day.setVisibility(View.GONE);
					}
				}
			}

			// allday is compared through toString, so it matches "1" whether it was stored as an
			// int or as a string.
			if( children.get(position).get("allday").toString().equals("1") ){
				holderView.tv_time.setText( getResources().getString(R.string.wholeDay));
			}else{
				if(time.equals("00-00")){
					holderView.tv_time.setText("");
				}else{
					holderView.tv_time.setText(time);
				}
			}

			if(position<children.size()-1){
				if(children.get(position).get("startdate").equals(children.get(position + 1).get("startdate"))){
				}
			}
			
			// voice_flg must be an Integer for this cast; placeholders store 0, so they always
			// take the text branch.
			if(((Integer)children.get(position).get("voice_flg"))==1){
				
				// Final so the click handler below can still use the path after getView returns.
				final String filepath=dir+children.get(position).get("voice_name");
				
				// -1 means an .spx file or one that cannot be read. Its length is not read, and the
				// event_viove text is shown instead of the player.
				if(voiceTime(mContext,filepath)==-1){
					holderView.rl_player.setVisibility(View.GONE);
					holderView.tv_content.setVisibility(View.VISIBLE);
					holderView.tv_content.setText(getResources().getString(R.string.event_viove));
				}else{
					holderView.rl_player.setVisibility(View.VISIBLE);
					holderView.tv_content.setVisibility(View.GONE);
					
					// Shows the clip length in whole seconds followed by ″; voiceTime opens the
					// file a second time to get it.
					holderView.tv_voicetime.setText(voiceTime(mContext, filepath) + "″");
					
					// Captured in a final local because the holderView field is reassigned by
					// later getView calls, and the click must animate this row's view.
					final View animView = holderView.mAnimView;
					holderView.rl_player.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The frame animation starts before playback, and the completion
							// listener puts the still icon back when the clip ends.
							animView.setBackgroundResource(R.drawable.play_anim);
							AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
					          anim.start();
					          MediaManager.playSound(filepath, new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										animView.setBackgroundResource(R.mipmap.home_icon_voice03);
									}
								});
						}
					});
				}
			}else{
				holderView.rl_player.setVisibility(View.GONE);
				holderView.tv_content.setVisibility(View.VISIBLE);

				String t = children.get(position).get("content").toString();

				// Two trailing spaces are appended to the title.
				holderView.tv_content.setText(t + "  ");

			}
			
			// typeId is read as an int here, while getChildListDataByTypeId stores it as a String,
			// so this adapter expects maps built by getList.
			int typeId=(int)children.get(position).get("typeId");
			
			if(typeId==0){
				// Each type pairs a color key with an icon: 0 with "1" and icon0, 1 with "2" and
				// icon1, 2 with "3" and icon2. MULTIPLY tints the row background with that color.
				holderView.rl_color.getBackground().setColorFilter(Integer.parseInt(typeColor.get("1").toString()), PorterDuff.Mode.MULTIPLY);
				holderView.iv_type.setImageResource(R.mipmap.icon0);
			}else if(typeId==1){
				holderView.rl_color.getBackground().setColorFilter(Integer.parseInt(typeColor.get("2").toString()), PorterDuff.Mode.MULTIPLY);
				holderView.iv_type.setImageResource(R.mipmap.icon1);
			}else if(typeId==2){
				holderView.rl_color.getBackground().setColorFilter(Integer.parseInt(typeColor.get("3").toString()), PorterDuff.Mode.MULTIPLY);
				holderView.iv_type.setImageResource(R.mipmap.icon2);
			}
			
			// doneFlg 1 shows rl_line; any other value hides it.
			if(1==(int)children.get(position).get("doneFlg")){
				holderView.rl_line.setVisibility(View.VISIBLE);
			}else{
				holderView.rl_line.setVisibility(View.GONE);
			}
			
        	
			return convertView;
		}
		
		/**
		 * Caches one row's sub-views in that row's tag.
		 */
		class HolderView {
			TextView tv_date, tv_content, tv_time, tv_ampm,tv_voicetime,tv_year,tv_month,tv_day,tv_week;
			LinearLayout line;
			RelativeLayout rl_color;
			RelativeLayout rl_player;
			RelativeLayout rl_line;
			ImageView iv_type;
			View mAnimView;
		}
	}

	/**
	 * Returns 1 for equal strings and 0 otherwise; getList stores the result as the int hdnFlg.
	 */
	private int equal(String s1, String s2) {
		return s1.equals(s2) ? 1 : 0;
	}
	/**
	 * Clip length in whole seconds, or -1 for .spx files and files that cannot be read.
	 */
	private int voiceTime(Context context, String filepath) {
		
		int t;
		// The extension is everything after the first '.' in the whole path; for a path ending in
		// clip.spx with no other dot, that is spx.
		String extension=filepath.substring(filepath.indexOf(".") + 1,filepath.length());
		
		// Files with the spx extension are not opened at all.
		if (extension.equals("spx")) {
			t = -1;
		} else {
			
			// MediaPlayer.create prepares the file and returns null when it cannot.
			MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(new File(filepath)));
			
			// Integer division truncates, so 2500 ms gives 2. A file that cannot be read gives -1.
			if (mp == null) {
				t = -1;
			} else {
				t = mp.getDuration() / 1000;
				// Released right after its duration is read, so each call opens and frees its own
				// player.
				mp.release();
			}
			
		}
		return t;
	}

	@Override
	public void onClick(View v) {
		// Each type button shows childList at its index in listView, colors the top bar and sets
		// its title from that type, and swaps the button panel for the list panel. These reads
		// assume onResume has filled all three groups.
		switch (v.getId()) {
			case R.id.button1:
				adapter = new itemAdapter(getActivity(), childList.get(0));
				listView.setAdapter(adapter);

				drawable = (GradientDrawable)ll_but_top.getBackground();
				drawable.setColor(Integer.parseInt(typeColor.get("1").toString()));

				tv_type_top.setText(groupList.get(0).get("typeName").toString());

				ll_butGroup.setVisibility(View.GONE);
				ll_listGroup.setVisibility(View.VISIBLE);

				break;
			case R.id.button2:
				adapter = new itemAdapter(getActivity(), childList.get(1));
				listView.setAdapter(adapter);

				drawable = (GradientDrawable)ll_but_top.getBackground();
				drawable.setColor(Integer.parseInt(typeColor.get("2").toString()));
				tv_type_top.setText(groupList.get(1).get("typeName").toString());

				ll_butGroup.setVisibility(View.GONE);
				ll_listGroup.setVisibility(View.VISIBLE);
				break;
			case R.id.button3:
				adapter = new itemAdapter(getActivity(), childList.get(2));
				listView.setAdapter(adapter);

				drawable = (GradientDrawable)ll_but_top.getBackground();
				drawable.setColor(Integer.parseInt(typeColor.get("3").toString()));

				tv_type_top.setText(groupList.get(2).get("typeName").toString());

				ll_butGroup.setVisibility(View.GONE);
				ll_listGroup.setVisibility(View.VISIBLE);

				break;
			// The top bar reverses the swap and clears the adapter, so the next button click
			// starts with a new itemAdapter.
			case R.id.show_linear_up:

				ll_listGroup.setVisibility(View.GONE);
				ll_butGroup.setVisibility(View.VISIBLE);
				listView.setAdapter(null);

				break;
		}
	}

}
