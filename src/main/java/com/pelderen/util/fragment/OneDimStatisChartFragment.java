/*
 * Shows a one-dimension statistics result as a TeeChart bar, pie or line chart, and opens a detail
 * list when a plotted point is pressed. onCreateView builds the chart view and reads the
 * arguments, init_Data sends the query through HttpReqTask, and the execute callback stores the
 * returned rows and calls showChart, which picks the chart style from chart_type. Every row but
 * the last becomes a point; the last row carries the "sum" used in the title and in pie
 * percentages, and listID records each plotted row's id in point order. The OneDragPoint tool maps
 * a pressed point index back through listID to open EmpListFragment, while seriesPainting rewrites
 * the Y values from the rows before each paint.
 */
package com.pelderen.util.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.steema.teechart.Cursor;
import com.steema.teechart.IBaseChart;
import com.steema.teechart.TChart;
import com.steema.teechart.Zoom;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.LineCap;
import com.steema.teechart.drawing.Point;
import com.steema.teechart.events.ChangeEvent;
import com.steema.teechart.events.ChartDrawEvent;
import com.steema.teechart.events.DragListener;
import com.steema.teechart.events.FrameworkMouseEvent;
import com.steema.teechart.events.SeriesPaintListener;
import com.steema.teechart.languages.Language;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.ISeries;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.PointerStyle;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.SeriesMarks;
import com.steema.teechart.styles.SeriesPointer;
import com.steema.teechart.tools.DragPointStyle;
import com.steema.teechart.tools.ToolSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneDimStatisChartFragment extends Fragment implements ReceiveTransData, SeriesPaintListener{
	
	private TChart mChart;
	/**
	 * Chart style code from the "chart_type" argument, 0 to 4 as dispatched in showChart; it stays
	 * 0 when the argument parses to a negative number.
	 */
	private int chart_type = 0 ;
	private Series series;
	
	/**
	 * Rows returned by the server; each row except the last has "name", "value" and "id" strings,
	 * and the last row holds the total under "sum".
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Ids of the rows actually plotted, in the order their points were added, so a point index
	 * from the chart selects its row id; the same list object is handed to OneDragPoint.
	 */
	private List<String> listID = new ArrayList<String>();
	/**
	 * Compared with "1" in onCreateOptionsMenu and passed on to EmpListFragment when a point is
	 * opened.
	 */
	private String infokind = ""; //是否是指标统计
	
	/**
	 * Applied to the mark labels of bar and line series.
	 */
	private int mSize = 16; // 字体大小
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.statistics_one_dim_chart,container,false);
		
		LinearLayout group = (LinearLayout) rootview.findViewById(R.id.linearLayoutTchart);
		mChart = new TChart(rootview.getContext());
		group.addView(mChart);
		
		 // Integer.valueOf throws on a missing or non-numeric argument; a negative code leaves
		 // chart_type at 0, a 3D bar chart.
		 if(Integer.valueOf(getArguments().getString("chart_type"))>=0){
			 chart_type = Integer.valueOf(getArguments().getString("chart_type"));
		 }
		 infokind = getArguments().getString("infokind");
		 // The chart is filled only later, in execute, once the reply arrives, so the view is
		 // returned with an empty chart first.
		 init_Data();
		return rootview;
	}
	
	@Override
	public void  onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		// The statis_range item is shown only for indicator statistics, when infokind is "1".
		if(!"1".equals(this.getArguments().getString("infokind"))){
			menu.findItem(R.id.statis_range).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so that the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
    /**
     * The bundle must carry every key this class reads: chart_type, infokind, dim, condid, mBase,
     * mCondID, mOrg, lastResult and NAME.
     */
    public static OneDimStatisChartFragment newInstance(Bundle bundle) {
    	OneDimStatisChartFragment fragment = new OneDimStatisChartFragment();
    	fragment.setArguments(bundle);
        return fragment;
    }
	
	private void showChart(){
		// Codes 0 and 1 give bar charts in 3D and 2D, 2 and 3 pie charts in 3D and 2D, and 4 a
		// flat line chart; any other code leaves the chart empty.
		switch(chart_type){
			case 0:
				showBar(true);
				break;
			case 1:
				showBar(false);
				break;
			case 2:
				showPie(true);
				break;
			case 3:
				showPie(false);
				break;
			case 4:
				showLine(false);
				break;
			default:
				break;
		}
	}
	
	private void showBar(boolean view3D){
		// Any failure, such as a non-numeric value or a missing sum row, is only printed, leaving
		// the chart partly set up.
		try{
			showTChartBase(view3D,false);
	    	//绘制柱形
			series = Series.createNewSeries( mChart.getChart(), Bar.class, null ); // 柱形
	    	
	    	Map<String, Object> map = new HashMap<String,Object>();
	    	
	    	String name = "";
	    	double value = 0d;
	    	// The last row is the total, so it is excluded; with five rows, points come from rows
	    	// 0 to 3.
	    	int len = list.size() - 1;
	    
			for (int i = 0; i < len; i++) {
				map = list.get(i);
				name = (String) map.get("name");
				value = Double.valueOf((String)map.get("value"));
				series.add(value,name);
				
				String id = (String) map.get("id");
				// Every bar adds one id, so the listID index equals the bar index.
				listID.add(id);
			}
			
			series.getMarks().setTransparent(true);
			series.getMarks().getFont().setSize(mSize);
			series.getMarks().getArrow().setVisible(false);
			series.getMarks().setStyle(MarksStyle.VALUE);
			
			series.setColorEach(true);
	    	
	    	clickJump();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void showLine(boolean view3D){
		try {
			showTChartBase(view3D, false);

			// Axis 0 gets a fixed minimum of zero and a top offset of 10 so the highest point
			// stays inside the frame.
			mChart.getAxes().getAxis(0).setMinimum(0);
	    	mChart.getAxes().getAxis(0).setMaximumOffset(10); // 如果不设置左边的预留空间，bar上部会超出边框
			
			series = Series.createNewSeries( mChart.getChart(), Line.class, null ); // 折线
	    	
	    	Map<String, Object> map = new HashMap<String,Object>();
	    	
	    	String name = "";
	    	double value = 0d;
	    	int len = list.size() - 1;
	    	
	    	for (int i = 0; i < len; i++) {
				map = list.get(i);
				name = (String) map.get("name");
				value = Double.valueOf((String)map.get("value"));
				series.add(value,name);
				
				String id = (String) map.get("id");
				listID.add(id);
			}
	    	
	    	series.getYValues().sort(); // 按数值排序
	    	// After the Y list is sorted, the X values are renumbered 0, 1, 2 and so on, one per
	    	// point.
	    	series.getXValues().fillSequence();
	    	
	    	series.setColorEach(false);
	    	
	    	// 设置线条
	    	SeriesPointer sPointer = ((Line)series).getPointer(); // 线条上的节点样式
	    	sPointer.setColor( com.steema.teechart.drawing.Color.blue );
			sPointer.setVisible(true);
			sPointer.setStyle(PointerStyle.CIRCLE);
			sPointer.setVertSize(5);
			
			SeriesMarks smarks = series.getMarks();
			smarks.setStyle(MarksStyle.VALUE);
			smarks.getFont().setSize(mSize);
			smarks.setVisible(true);
			smarks.setBackColor(com.steema.teechart.drawing.Color.SILVER);//银色底
			smarks.setColor(com.steema.teechart.drawing.Color.SILVER);
			smarks.getFont().setColor(com.steema.teechart.drawing.Color.BLUE);//蓝色字体
	    	
	    	clickJump();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showPie(boolean view3D){
		try{
			showTChartBase(view3D,false);
	    	//绘制饼图
	    	series = Series.createNewSeries( mChart.getChart(), Pie.class, null ); // 饼图
	    	
	    	Map<String, Object> map = new HashMap<String,Object>();
	    	
	    	int len = list.size() - 1;
	    	// Parsed from the last row; the percentages below divide by it, so a value of 25 with
	    	// sum 200 shows 12.50%.
	    	int sum = Integer.parseInt((String)list.get(len).get("sum"));
	    	
	    	String name = "";
	    	double value = 0d;
	    	for (int i = 0; i < len; i++) {
				map = list.get(i);
				name = (String) map.get("name");
				value = Double.valueOf((String)map.get("value"));
				// Slices of zero or negative value are skipped together with their ids, keeping
				// listID aligned with slice indexes; seriesPainting applies the same test.
				if(value>0){
					// Label example: name "A", value 25, sum 200 gives "A", a line break, then
					// "(12.50%，值:25)"; the value is cast to int for display, dropping any
					// fraction.
					series.add(value,name+"\n("+String.format("%.2f", value/sum*100)+"%，值:"+((int)value)+")");
					String id = (String) map.get("id");
					listID.add(id);
				}
			}
			series.getMarks().setTransparent(true);
			series.getMarks().getFont().setSize(16);
			series.getMarks().getArrow().setVisible(false);
			
			((Pie)series).setCircled(true);
			((Pie)series).getPen().setWidth(4);
			((Pie)series).getPen().setColor(com.steema.teechart.drawing.Color.fromArgb(30, 30, 30));
			((Pie)series).getPen().setEndCap(LineCap.ROUND);
			((Pie)series).setExplodeBiggest(15);
			series.setColorEach(true);
			
			clickJump();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared chart setup run before each series is created; all three chart methods pass false for
	 * visible, so the legend stays hidden.
	 */
	private void showTChartBase(boolean view3D,boolean visible){
    	mChart.getZoom().setZoomStyle(Zoom.ZoomStyle.FULLCHART); 
    	// Button 3 drives zooming over the whole chart and button 1 drives panning; button 1 is
    	// also the default press button of OneDragPoint.
    	mChart.getZoom().setMouseButton(3);
    	mChart.getPanning().setMouseButton(1);  	
    	
    	mChart.setBackground(Color.WHITE);
    	
    	mChart.getAspect().setView3D(view3D);
    	
    	mChart.getLegend().setVisible(visible);
    	mChart.getLegend().setAlignment(LegendAlignment.BOTTOM); 
    	
    	// Six or more data rows, seven rows counting the sum row, tilt the bottom labels by 45
    	// degrees so they do not overlap.
    	if(list.size()-1 >= 6){
    		mChart.getAxes().getBottom().getLabels().setAngle(45); // 45度显示
    	}
    	
    	mChart.getAxes().getBottom().getLabels().getFont().setSize(13);
    	mChart.getAxes().getLeft().getLabels().getFont().setSize(13);
    	
    	int len = list.size();
    	// The title takes the total from the last row, so NAME "X" with sum 120 gives "X(120)"; an
    	// empty row list throws here.
    	int sum = Integer.parseInt((String)list.get(len-1).get("sum"));
    	mChart.setText(getArguments().getString("NAME")+"("+sum+")");
    	mChart.getHeader().getFont().setSize(20);
    	mChart.getHeader().getFont().setColor(Color.black);
    }
	
	private void init_Data(){
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("transType", "4"); // 与后台匹配
		
		hm.put("dim", getArguments().getString("dim"));//统计 条件id
		hm.put("condid", getArguments().getString("condid"));
		hm.put("mBase", getArguments().getString("mBase"));
		hm.put("mCondID", getArguments().getString("mCondID"));
		hm.put("mOrg", getArguments().getString("mOrg"));
		hm.put("lastResult", getArguments().getString("lastResult"));
		
		hm.put("infokind", getArguments().getString("infokind")); 
		
		// HttpReqTask gets this fragment as its ReceiveTransData receiver, whose execute method
		// handles the reply.
		TransVo transvo = new TransVo("9102006001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")) {
			list = (ArrayList<Map<String, Object>>) map.get("oneList"); // 获得返回值
			listID.clear();
			showChart();
		}
	}
	
	private void clickJump(){
		FragmentManager fragmentManager = getFragmentManager();
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("dim", getArguments().getString("dim"));//统计 条件id
		map.put("mBase", getArguments().getString("mBase"));
		map.put("mCondID", getArguments().getString("mCondID"));
		map.put("mOrg", getArguments().getString("mOrg"));
		map.put("lastResult", getArguments().getString("lastResult"));
		
		// The tool is bound to the current series and limited to vertical dragging; it receives
		// listID by reference, so later changes to that list are visible to it.
		OneDragPoint point = new OneDragPoint(series);
		point.setStyle(DragPointStyle.Y);
        point.setFragmentManager(fragmentManager);
        point.setListID(listID);
        point.setMap(map);
        
        // Registering the fragment makes seriesPainting run each time this series is about to be
        // painted.
        series.addSeriesPaintListener(this);
	}
	
	@Override
	public void seriesPainted(ChartDrawEvent e) { }

	/**
	 * Before each paint the Y values are reset from the rows, so a value moved by OneDragPoint is
	 * restored on the next repaint.
	 */
	@Override
	public void seriesPainting(ChartDrawEvent e) {
		Map<String, Object> t_map = new HashMap<String, Object>();
		
		int len = 0;
		double value = 0d;
		int jumpIndex = 0;
		switch(chart_type){
			// Pie points exist only for positive values, so jumpIndex counts plotted slices; with
			// values 5, 0, 3 the slices at indexes 0 and 1 get 5 and 3.
			case 2:
			case 3:
				len = list.size() - 1;
				for (int i = 0; i < len; i++) {
					t_map = list.get(i);
					value = Double.valueOf((String)t_map.get("value"));
					if(value>0){
						series.getYValues().setValue(jumpIndex, value);
						jumpIndex++;
					}
				}
				break;
			// Bar and line series hold one point per data row, so the row index is the point
			// index.
			case 0:
			case 1:
			case 4:
				len = list.size() - 1;
				for (int i = 0; i < len; i++) {
					t_map = list.get(i);
					value = Double.valueOf((String)t_map.get("value"));
					series.getYValues().setValue(i, value);
				}
				break;
		}
	}
	
	/**
	 * Chart tool driven by pointer events: a press finds the point under the pointer, a move
	 * shifts that point along the axes allowed by style, and a release ends the drag. When bound
	 * to one series, a press on a point also opens the detail list for that point's row.
	 */
	class OneDragPoint extends ToolSeries {
		private static final long serialVersionUID = 1L;
		public OneDragPoint( IBaseChart c ) { super( c ); }
		public OneDragPoint( Series s ) { super( s ); }
		private FragmentManager fragmentManager;
		public void setFragmentManager(FragmentManager fragmentManager){
			this.fragmentManager = fragmentManager;
		}
		
		private Series theSeries;
		private Map<String,String> map = new HashMap<String,String>();
		private List<String> listID = new ArrayList<String>();
		public void setListID(List<String> listID){
			this.listID = listID;
		}
		public void setMap(Map<String,String> map){
			this.map = map;
		}
		
		private DragPointStyle style = DragPointStyle.BOTH;
		private int button = 1;
		private Cursor cursor = Cursor.HAND;
		
		/**
		 * Index of the point being dragged in theSeries, or -1 when no drag is active.
		 */
		private int dragging = -1;
		
		public OneDragPoint()
		{
			this((IBaseChart)null);
		}
		
		public void addDragListener( DragListener listener )
		{
			listenerList.add( DragListener.class, listener );
		}
		
		public void removeDragListener( DragListener listener )
		{
			listenerList.remove( DragListener.class, listener );
		}
		
		public String getDescription()
		{
			return Language.getString( "DragPoint" );
		}
		
		public String getSummary()
		{
			return Language.getString( "DragPointSummary" );
		}
		
		public DragPointStyle getStyle( )
		{
			return style;
		}
		
		public void setStyle( DragPointStyle newStyle )
		{
			style = newStyle;
		}
		
		public int getButton( )
		{
			return button;
		}
		
		public void setButton( int newButton )
		{
			button = newButton;
		}
		
		public Cursor getCursor( )
		{
			return cursor;
		}
		
		public void setCursor( Cursor newCursor )
		{
			cursor = newCursor;
		}
		
		/**
		 * Without a bound series, returns the first active series with a point under p; with one,
		 * returns it only if p hits one of its points; otherwise null.
		 */
		private ISeries clickedSeries( com.steema.teechart.drawing.Point p )
		{
			if ( iSeries == null )
			{
				for ( int t2 = 0; t2 < chart.getSeriesCount(); t2++ )
				{
					Series s = chart.getSeries( t2 );
					
					if ( s.getActive( ) && s.clicked( p ) != -1 )
						return s;
				}
			}
			else if ( iSeries.clicked( p ) != -1 )
				return iSeries;
				
			return null;
		}
		
		public int getDragPoint()
		{
			return dragging;
		}
		
		public Cursor mouseEvent( com.steema.teechart.events.FrameworkMouseEvent e, Cursor currentCursor )
		{
			// 事件ID: 4 抬起, 5/29 移动或拖动, 3 按下
			if ( e.getID() == 4 )
			{
				// A release ends any drag and notifies the drag listeners.
				dragging = -1;
				fireDragged( new ChangeEvent( this ) );
			}
			else if ( e.getID() == 5 || e.getID() == 29 )
			{
				// While dragging, screen coordinates are converted to axis values and written
				// straight into the value arrays, then the chart is redrawn.
				if ( dragging != -1 )
				{
					boolean changed = false;
					
					if ( style == DragPointStyle.X || style == DragPointStyle.BOTH )
					{
						theSeries.getXValues().value[ dragging ] = theSeries.xScreenToValue(e.getX() );
						changed = true;
					}
					
					if ( style == DragPointStyle.Y || style == DragPointStyle.BOTH )
					{
						theSeries.getYValues().value[ dragging ] = theSeries.yScreenToValue(e.getY() );
						changed = true;
					}
					
					fireDragging( new ChangeEvent( this ) );
					
					if ( changed )
						invalidate( );
						
					currentCursor = cursor;
					chart.setCancelMouse( true );
				}
				else	// change cursor if over a pointer...
				{
					// With no drag active, hovering over any point switches to the tool's cursor.
					ISeries s = clickedSeries( e.getPoint( ) );
					
					if ( s != null )
					{
						currentCursor = cursor;
						chart.setCancelMouse( true );
					}
				}
			}
			else if ( e.getID() == 3 && e.getButton() == button )
			{
				// A press with the configured button starts a fresh search, clearing any earlier
				// target.
				theSeries = null;
				dragging = -1;
				
				if ( iSeries == null )
				{						
					for ( int t = 0; t < chart.getSeriesCount(); t++ )
					{
						Series s = chart.getSeries( t );
							
						if ( s.getActive( ) )
						{
							dragging = s.clicked( e.getPoint( ) );
							
							if ( dragging != -1 )
							{
								theSeries = s;
								break;
							}
						}
					}
				}
				else
				{
					// For a bound series the detail list is opened before theSeries is set;
					// jumpToShow reads dragging as the point index.
					dragging = iSeries.clicked( e.getPoint( ) );
					if ( dragging != -1 )
					{
						jumpToShow();//跳转到人员详细信息
						theSeries = iSeries;
					}
				}
				
				// A hit keeps the chart from processing the press any further.
				if ( dragging != -1 )
					chart.setCancelMouse( true );
			}
			
			return currentCursor;
		}
		
		/**
		 * Looks up the row id for the pressed point and replaces the content_frame view with an
		 * EmpListFragment for it, passing the outer infokind; adding the transaction to the back
		 * stack lets back return to this chart. It relies on listID being in point order.
		 */
		private void jumpToShow(){
			
			String id = listID.get(dragging);
			String dim = map.get("dim");
			
			String mBase = map.get("mBase");
			String mCondID = map.get("mCondID");
			String mOrg = map.get("mOrg");
			String lastResult = map.get("lastResult");
			
			EmpListFragment mFragment = EmpListFragment.statisChartQuery( id, dim,infokind,mBase,mCondID,mOrg,lastResult);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, mFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		
	}
}
