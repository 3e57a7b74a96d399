/*
 * Fetches one-dimensional statistics from the server and draws them as a bar, pie or line chart,
 * and opens an employee list when the user presses a point. The flow is: onCreateView reads the
 * fragment arguments, init_Data sends the request, and the response arrives in execute. execute
 * then stores the rows and calls showChart, which picks a show* method; each show* method calls
 * showTChartBase, fills the series and finishes with clickJump. The fields list and listID are
 * shared by the drawing code, seriesPainting and the inner OneDragPoint tool. Point indexes in the
 * series must line up with indexes in listID.
 */
package com.pelderen.statis;

import android.content.pm.ActivityInfo;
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
import com.pelderen.util.OnUpdateOptionsMenuListener;
import com.pelderen.util.Tools;
import com.pelderen.util.fragment.EmpListFragment;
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

/**
 * Receives the server response through ReceiveTransData.execute, rewrites point values before each
 * paint through SeriesPaintListener, and hides a menu item through OnUpdateOptionsMenuListener.
 */
public class OneDimStatisChartFragment extends Fragment implements ReceiveTransData,SeriesPaintListener,OnUpdateOptionsMenuListener{


	private static final long serialVersionUID = 1L;
	private TChart mChart;
    private Series series;
	/**
	 * Selects the drawing in showChart: 0 is a 3D bar, 1 a flat bar, 2 a 3D pie, 3 a flat pie and
	 * 4 a flat line. Any other value draws no series.
	 */
	private int chart_type=0;
	
	/**
	 * Rows from the response key "oneList". Every row except the last is a category with "name",
	 * "value" and "id" strings; the last row only supplies "sum". The list must hold at least that
	 * last row, because showTChartBase and showPie read it.
	 */
	private List<Map<String,Object>> list =new ArrayList<Map<String,Object>>();
	/**
	 * Category ids in the order points were added, so the index of a point is also its index here.
	 * The drag tool holds this same list object, so clear and add here are visible to it.
	 */
	private List<String> listID =new ArrayList<String>();
	private String infokind=""; 
	public OneDimStatisChartFragment() {
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.statistics_one_dim_chart, container, false);
        LinearLayout group = (LinearLayout) rootview.findViewById(R.id.linearLayoutTchart);
        mChart = new TChart(rootview.getContext());
		 group.addView(mChart);
		 
		 //通过Bundle对象获取图形数据
		 if(Integer.valueOf(getArguments().getString("chart_type"))>=0)
		   chart_type=Integer.valueOf(getArguments().getString("chart_type"));
		 infokind=getArguments().getString("infokind");
		 // The request is asynchronous, so the chart stays empty until execute runs.
		 init_Data();


        return rootview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // 不是人员信息过滤动态调整
  		  if(!"1".equals(getArguments().getString("infokind")))
  		  {
  			// findItem returns null if the inflated menu has no statis_range item, which would
  			// throw here.
  			menu.findItem(R.id.statis_range).setVisible(false);
  		  }
        super.onCreateOptionsMenu(menu, inflater);
    }
    
	@Override
	public void OnUpdateOptionsMenu(Object objectClass, Menu menu, MenuInflater inflater) {
		  // 不是人员信息过滤动态调整
		  if(!"1".equals(infokind))
		  {
			menu.findItem(R.id.statis_range).setVisible(false);
		  }		
	}


    @Override
    public void onResume() {
        super.onResume();
        // 在结果窗口统计时打开屏幕锁定
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onPause() { 
    	super.onPause();
        // 锁定屏幕
    	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    @Override 
      public void onCreate(Bundle savedInstanceState) { 
        // 处理菜单选项 
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState); 
      } 

   /**
     * we use arguments to pass data to the fragment, as advised by the fragment documentation.
     */
    public static OneDimStatisChartFragment newInstance(Bundle bundle) {
    	OneDimStatisChartFragment fragment = new OneDimStatisChartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    private void showChart()
    {
    	switch ( chart_type )
	     {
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
	     }
    }
    /**
     * Font sizes: mSize is used for pie labels, vSize for bar and line marks, xFSize and yFSize
     * for axis labels, and tFSize for the title.
     */
    private int mSize=16;
    private int vSize=28;
    private int xFSize=30;
    private int yFSize=30;
    private int tFSize=40;
    private void showBar(boolean view3D)
    {
    	try
    	{
            showTChartBase(view3D,false);
    		series = Series.createNewSeries(mChart.getChart(), Bar.class, null);
    	    Map<String,Object> bindingData = new HashMap<String,Object>();       	    
    	       
            // len leaves out the final "sum" row. For example, 4 rows give 3 bars at indexes 0 to
            // 2 and 3 ids in listID.
            int len=list.size()-1;         
            for(int i=0;i<len;i++)
            {
        	   bindingData = list.get(i);
               String GBname=(String) bindingData.get("name");
      	       // A value that cannot be parsed throws; the catch below prints it and leaves a
      	       // partly filled chart without clickJump.
      	       double GBVal=Double.valueOf((String) bindingData.get("value"));
      	       series.add(GBVal,GBname);
      	       String uP_ID=(String) bindingData.get("id");
      		   
      		   listID.add(uP_ID);
            } 
            series.getMarks().setTransparent(true);
            series.getMarks().getFont().setSize(vSize);
            series.getMarks().getArrow().setVisible(false);
            series.getMarks().setStyle(MarksStyle.VALUE);
            series.setColorEach(true);   
            // Runs after the loop, so the drag tool receives the series and listID already filled.
            clickJump();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}    
    }
    
    private void showLine(boolean view3D)
    {
    	try
    	{
            showTChartBase(view3D,false); 
            // Axis 0 starts at 0 with an offset of 10 added at its maximum.
            mChart.getAxes().getAxis(0).setMinimum(0);
            mChart.getAxes().getAxis(0).setMaximumOffset(10);
    		series = Series.createNewSeries(mChart.getChart(), Line.class, null);   
    	    Map<String,Object> bindingData = new HashMap<String,Object>();
            int len=list.size()-1;         
            for(int i=0;i<len;i++)
            {
        	   bindingData = list.get(i);
               String GBname=(String) bindingData.get("name");
      	       double GBVal=Double.valueOf((String) bindingData.get("value"));
      	       series.add(GBVal,GBname);
      	       String uP_ID=(String) bindingData.get("id");
      		   
      		   listID.add(uP_ID);
            }        
            // Sorts the Y value list, then fillSequence renumbers X as 0, 1, 2 and so on.
            series.getYValues().sort();
            series.getXValues().fillSequence();
            series.setColorEach(false);
            
            SeriesPointer sp=((Line)series).getPointer();
            sp.setColor(Color.blue);
            sp.setVisible(true);
            sp.setStyle(PointerStyle.CIRCLE);
            sp.setVertSize(5);
            // 设置数据点样式：显示点数值
            SeriesMarks sm=series.getMarks();
            sm.setStyle(MarksStyle.VALUE);
            sm.getFont().setSize(vSize);
            sm.setVisible(true);
            sm.setBackColor(Color.SILVER);
            sm.setColor(Color.SILVER);
            sm.getFont().setColor(Color.BLUE);
            clickJump();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}    
    }
    
    private void showPie(boolean view3D)
    {
		try {
			showTChartBase(view3D,false);
			series = Series.createNewSeries(mChart.getChart(), Pie.class,null);
			Map<String, Object> bindingData = new HashMap<String, Object>();
			int len = list.size() - 1;
			// The final row's "sum" is the denominator for each slice's percentage.
			int sum = Integer.parseInt((String) list.get(len).get("sum"));
			for (int i = 0; i < len; i++) {
				bindingData = list.get(i);
				String GBname = (String) bindingData.get("name");
				double GBVal = Double.valueOf((String) bindingData.get("value"));
				// Only positive values become slices, so slice index k matches listID index k but
				// not list index k. For example, values 25 and 0 with sum 200 give one slice
				// labelled "name\n(12.50%，值:25)".
				if (GBVal > 0) {
					series.add(GBVal, GBname + "\n(" + String.format("%.2f", GBVal / sum * 100)
							+ "%，值:" + (int) GBVal + ")");
					String uP_ID = (String) bindingData.get("id");

					listID.add(uP_ID);
				}
			}
			series.getMarks().setTransparent(true);
			series.getMarks().getFont().setSize(mSize);
			series.getMarks().getArrow().setVisible(false);
			((Pie) series).setCircled(true);
			((Pie) series).getPen().setWidth(4);
			((Pie) series).getPen().setColor(Color.fromArgb(30, 30, 30));
			((Pie) series).getPen().setEndCap(LineCap.ROUND);
			((Pie) series).setExplodeBiggest(15);
			series.setColorEach(true);
			clickJump();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Sets the chart options shared by all three chart kinds. visible controls the legend, and
     * every caller passes false. With 4 or more categories the bottom labels rotate to 270 so they
     * do not overlap. The title is the NAME argument followed by the sum in brackets, for example
     * "Dept(120)".
     */
    private void showTChartBase(boolean view3D,boolean visible)
    {
    	mChart.getZoom().setZoomStyle(Zoom.ZoomStyle.FULLCHART);
    	mChart.getZoom().setMouseButton(3);
    	mChart.getPanning().setMouseButton(1);
    	mChart.setBackground(Color.WHITE);
        mChart.getAspect().setView3D(view3D); //设置是否为3D图形
        mChart.getLegend().setVisible(visible);//设置图例
        mChart.getLegend().setAlignment(LegendAlignment.BOTTOM);//图例出现位置
        if((list.size()-1)>=4)
          mChart.getAxes().getBottom().getLabels().setAngle(270);
        mChart.getAxes().getBottom().getLabels().getFont().setSize(xFSize);
        mChart.getAxes().getLeft().getLabels().getFont().setSize(yFSize);
        int len=list.size();
        // Reads the "sum" of the last row. An empty list makes get(-1) throw, and the show* catch
        // handles it.
        int sum =Integer.parseInt((String) list.get(len-1).get("sum"));
        mChart.setText(getArguments().getString("NAME")+"("+sum+")");
        mChart.getHeader().getFont().setSize(tFSize);
        mChart.getHeader().getFont().setColor(Color.black);
    }
    
    private void init_Data()
    {	
        HashMap<String, String> hm = new HashMap<String, String>();
        // Each value except transType is copied unchanged from the fragment arguments.
        hm.put("transType", "4");//4表示 一维
        hm.put("dim", getArguments().getString("dim"));//0表示横向量   1表示纵向量
        hm.put("condid", getArguments().getString("condid"));;//指标id
        hm.put("mBase", getArguments().getString("mBase"));//左侧基准
        hm.put("mCondID", getArguments().getString("mCondID"));//左侧过滤
        hm.put("mOrg", getArguments().getString("mOrg"));//左侧机构
        hm.put("lastResult", getArguments().getString("lastResult"));//上次的结果集
        //人员过滤传的 1 
        hm.put("infokind", getArguments().getString("infokind"));//1表示人员    2表示单位
                
    	TransVo transvo = new TransVo("9102006001", hm);
     	// Passing this as the receiver routes the response to execute.
     	HttpReqTask reqtask = new HttpReqTask(transvo, this);
     	reqtask.execute();
    	}
    
	@Override
	public void execute(HashMap map) { 
		// The rows are replaced only when executeFilter accepts the response; otherwise the
		// previous chart stays.
		if(Tools.getInstance().executeFilter(map, getActivity())){
			list = (ArrayList<Map<String, Object>>) map.get("oneList");
			// Without this clear, ids from an earlier response would stay at the front and shift
			// every index that jumpToShow reads.
			listID.clear();
			showChart();
		}
	}

	/**
	 * Attaches the drag and jump tool to the current series and copies the query arguments it
	 * needs. It must run after series is assigned and listID is filled.
	 */
	private void clickJump()
	{		
		FragmentManager fragmentManager = getFragmentManager();
		
		/* 拖动标题点转换过程 */
		Map<String,String> map=new HashMap<String,String>();
		
				map.put("dim", getArguments().getString("dim"));//0表示横向量   1表示纵向量
				map.put("mBase", getArguments().getString("mBase"));//左侧基准
				map.put("mCondID", getArguments().getString("mCondID"));//左侧过滤
				map.put("mOrg", getArguments().getString("mOrg"));//左侧机构
				map.put("lastResult", getArguments().getString("lastResult"));//上次的结果集
					
		OneDragPoint dragtool=new OneDragPoint(series);
		// With style Y, a drag changes only Y values.
		dragtool.setStyle(DragPointStyle.Y);
		dragtool.setFragmentManager(fragmentManager);
		dragtool.setListID(listID);
		dragtool.setMap(map);

		/*------series.add 不能动态值的解决方法--*/
		series.addSeriesPaintListener(this);
	}
	
	@Override
	public void seriesPainted(ChartDrawEvent e) {
	}

	@Override
	public void seriesPainting(ChartDrawEvent arg0) {
		Map<String,Object> bindingData2 = new HashMap<String,Object>();
		   switch ( chart_type )
		     {
		         case 0:
		        	 
		         case 1: 
		        		 int len=list.size()-1;
		        		 for(int i=0;i<len;i++)
		        		 {
		        			 bindingData2 = list.get(i);
		        			 double barY=Double.valueOf((String) bindingData2.get("value"));
		        			 this.series.getYValues().setValue(i, barY);
		        		 }
		        		 break;
		         case 2: 
		         case 3: 
		        		// k counts only positive rows, the same filter showPie applies. For
		        		// example, values 5, 0 and 3 write 5 to slice 0 and 3 to slice 1.
		        		int k=0;
		        		int len2=list.size()-1;
		        		 for(int i=0;i<len2;i++)
		        		 {
		        			 bindingData2 = list.get(i);
		        			 double barY=Double.valueOf((String) bindingData2.get("value"));
		        			 if(barY>0)
		        			 	this.series.getYValues().setValue(k++, barY);
		        		 }
		        		 break;
		         case 4: 
		        		 // Writes by list index after the sort done in showLine.
		        		 int len1=list.size()-1;
		        		 for(int i=0;i<len1;i++)
		        		 {
		        			 bindingData2 = list.get(i);
		        			 double barY=Double.valueOf((String) bindingData2.get("value"));
		        			 this.series.getYValues().setValue(i, barY);
		        		 }
		     }
		 }
	
	
	/**
	 * Drag-point tool that records the pressed point index in dragging. When a point of its own
	 * series (iSeries) is pressed, it opens an EmpListFragment for that point.
	 */
	class OneDragPoint extends ToolSeries {

		private static final long serialVersionUID = 1L;
		
		private FragmentManager fragmentManager;
		private Series theSeries;
		/**
		 * Query arguments copied from the fragment in clickJump and read in jumpToShow.
		 */
		private Map<String,String> map=new HashMap<String,String>();
		private List<String> listID =new ArrayList<String>();
		private DragPointStyle style = DragPointStyle.BOTH;
		private int button = 1;
		private Cursor cursor = Cursor.HAND;

		/**
		 * -1 means no point is held; otherwise it is the point index in theSeries.
		 */
		private int dragging = -1;

		public OneDragPoint(IBaseChart chart) {
			super(chart);
		}
		public OneDragPoint(Series series) {
			super(series);
		}
		public void setFragmentManager(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}
		public void setListID(List<String> listID) {
			this.listID = listID;
		}
		public void setMap(Map<String, String> map) {
			this.map = map;
		}
		public OneDragPoint() {
			this((IBaseChart) null);
		}

		public void addDragListener(DragListener listener) {
			listenerList.add(DragListener.class, listener);
		}

		public void removeDragListener(DragListener listener) {
			listenerList.remove(DragListener.class, listener);
		}

		public String getDescription() {
			return Language.getString("DragPoint");
		}

		public String getSummary() {
			return Language.getString("DragPointSummary");
		}

		public DragPointStyle getStyle() {
			return this.style;
		}

		public void setStyle(DragPointStyle style) {
			this.style = style;
		}

		public int getButton() {
			return this.button;
		}

		public void setButton(int button) {
			this.button = button;
		}

		public Cursor getCursor() {
			return this.cursor;
		}

		public void setCursor(Cursor cursor) {
			this.cursor = cursor;
		}

		/**
		 * With no iSeries, returns the first active chart series that has a point under p.
		 * Otherwise it returns iSeries only if it is hit, and null if nothing is hit.
		 */
		private ISeries clickedSeries(Point p) {
			if (this.iSeries == null) {
				for (int i = 0; i < this.chart.getSeriesCount(); i++) {
					Series s = this.chart.getSeries(i);
					if ((s.getActive())
							&& (s.clicked(p) != -1))
						return s;
				}
			} else if (this.iSeries.clicked(p) != -1)
				return this.iSeries;
			return null;
		}

		public int getDragPoint() {
			return this.dragging;
		}

		public Cursor mouseEvent(FrameworkMouseEvent e,
				Cursor currentCursor) {
			// Event ID 4 clears the held point and fires a dragged event.
			if (e.getID() == 4) {
				this.dragging = -1;
				fireDragged(new ChangeEvent(this));
			} else if ((e.getID() == 5)
					|| (e.getID() == 29)) {
				// While a point is held, the screen position is converted to axis values and
				// written straight into the held point.
				if (this.dragging != -1) {
					boolean changed = false;
					if ((this.style == DragPointStyle.X)
							|| (this.style == DragPointStyle.BOTH)) {
						this.theSeries.getXValues().value[this.dragging] = this.theSeries
								.xScreenToValue(e.getX());
						changed = true;
					}
					if ((this.style == DragPointStyle.Y)
							|| (this.style == DragPointStyle.BOTH)) {
						this.theSeries.getYValues().value[this.dragging] = this.theSeries
								.yScreenToValue(e.getY());
						changed = true;
					}
					fireDragging(new ChangeEvent(this));
					if (changed)
						invalidate();
					currentCursor = this.cursor;
					// Marks the mouse event as consumed so the chart does not also zoom or pan.
					this.chart.setCancelMouse(true);
				} else {
					// With no point held, the hand cursor shows only when the pointer is over a
					// point.
					ISeries clicked = clickedSeries(e
							.getPoint());
					if (clicked != null) {
						currentCursor = this.cursor;
						this.chart.setCancelMouse(true);
					}
				}
			} else if ((e.getID() == 3)
					&& (e.getButton() == this.button)) {
				// A press with the configured button starts a new search, so theSeries and
				// dragging are reset first.
				this.theSeries = null;
				this.dragging = -1;
				// In this branch a point can be found and held, but no jump is made; jumpToShow
				// runs only in the iSeries branch.
				if (this.iSeries == null) {
					for (int i = 0; i < this.chart.getSeriesCount(); i++) {
						Series s = this.chart.getSeries(i);
						if (s.getActive()) {
							this.dragging = s
									.clicked(e
											.getPoint());
							if (this.dragging != -1) {
								this.theSeries = s; 
								break; //找到了就跳出来
							}
						}
					}
				} else {
					this.dragging = this.iSeries
							.clicked(e.getPoint());
					if (this.dragging != -1) {
						
						/* 点击跳转方法  */
						jumpToShow();
						
						this.theSeries = this.iSeries;
					}
				}
				if (this.dragging != -1)
					this.chart.setCancelMouse(true);
			}
			return currentCursor;
		}

		/* 点击跳转方法  */
		private void jumpToShow() {
			// dragging is a series point index, and it matches listID because ids were added in
			// point order. For a pie, both count only positive slices.
			String uP_ID =listID.get(dragging);
			//通过serise.add 时添加listID数组！与 dragging一致，可判断点击哪个点
			//在点击跳转前传人listID，然后在工具类中设置好 框架管理器fragmentManager
			String dim=map.get("dim");
			String mBase=map.get("mBase");
			String mCondID=map.get("mCondID");
			String mOrg=map.get("mOrg");		
			String lastResult=map.get("lastResult");
		    
		    // infokind comes from the outer fragment field, and the other values come from the map
		    // copied in clickJump.
		    EmpListFragment efg=EmpListFragment.statisChartQuery(uP_ID,dim,infokind,mBase,mCondID,mOrg,lastResult);
		    
		    // Lets the list fragment call back OnUpdateOptionsMenu on this chart fragment.
		    efg.setOnUpdateOptionsMenuListener(OneDimStatisChartFragment.this);
        	
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, efg);
			
			// Adding to the back stack lets Back return to the chart.
			transaction.addToBackStack(null); 
			transaction.commit();
		}

	}

}
