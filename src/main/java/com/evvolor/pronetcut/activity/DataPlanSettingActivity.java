/*
 * Lets the user set a mobile data plan: the total allowance, the amount used this month and the
 * monthly renewal day. These are stored in PreferenceStore as byte counts and a day number under
 * total_data_flow, use_data_flow and data_plan_renews_day. onCreate loads the stored bytes, picks
 * GB or MB for each figure and fills the edit fields with whole counts in that unit. While no used
 * amount has been entered, a watcher on the total field keeps estimating it from the total and the
 * month's progress. The unit toggles set isTotalInGb and isUsedInGb, which the save button reads
 * to turn the counts back into bytes before validating, storing and opening SaveResultActivity.
 */
package com.evvolor.pronetcut.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * onCreate, the two text watchers and onClick share the fields below. totalDataFlow and
 * useDataFlow hold bytes after loading and after saving. In between they can hold plain counts in
 * the selected unit, so each reader must know which form it gets.
 */
public class DataPlanSettingActivity extends BaseActivity implements View.OnClickListener {

    private ActionBar actionBar;

    private View planModifyLayout;
    private View usedEditButton,renewEditButton;

    private TextView planTitleText;
    private TextView planSetText, usedSetText;//更改套餐标签、本月已使用数据标签
    private LinearLayout planSetLayout, usedSetLayout;//更改套餐、本月已使用数据
    TextView usedHintText,renewHintText;//本月已使用数据提示、续订日期提示：TextView
    private TextView planValueText, planUnitText;
    private GridView daysGrid;
    private Button setButton;
    PreferenceStore settings;

    private View totalGbLayout, totalMbLayout, usedGbLayout, usedMbLayout;
    private TextView totalGbText, totalMbText, usedGbText, usedMbText;

    EditText totalDataEdit, usedDataEdit;

    /**
     * -1 means no plan is stored. onCreate turns -1 into 0, and saving a zero total writes -1
     * back.
     */
    private long totalDataFlow = -1L;
    /**
     * -1 means no used amount was stored. The total-field watcher leaves a count in MB or GB here,
     * not bytes; onClick rereads the field before converting.
     */
    long useDataFlow = -1L;
    boolean autoUsed=false;//套餐已使用流量自动设定标记（基于当前月份执行）
    String renewDay  ="1";//选择的续订日期（续订日，Renewal Date）
    List<String> dayList;
    /**
     * Only selectGbUnit and selectMbUnit change these two flags. onClick reads them to choose the
     * byte multiplier for each field.
     */
    boolean isTotalInGb =true;
    private boolean isUsedInGb=true;
    DaysAdapter daysAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_plan);
        StatusBarUtils.translucentStatusBar(this);

        settings = new PreferenceStore(DataPlanSettingActivity.this);

        // Puts every field back to its default before the stored values are read, so a failed load
        // still leaves consistent values.
        renewDay ="1";
        totalDataFlow = -1;
        useDataFlow = -1;
        isTotalInGb =true;
        isUsedInGb =true;
        autoUsed =false;
        planTitleText = findViewById(R.id.tv_plantxt);

        planSetText = findViewById(R.id.tv_planset);
        planSetLayout = findViewById(R.id.ll_planset);
        usedSetText = findViewById(R.id.tv_usedset);
        usedSetLayout = findViewById(R.id.ll_usedset);
        usedHintText=findViewById(R.id.tv_usedsethint);
        usedHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_used_html), DateUtils.formatNumber(DataPlanSettingActivity.this,0.0F))));

        renewHintText=findViewById(R.id.tv_renewdayhint);
        renewHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_renew_html), DateUtils.formatNumber(DataPlanSettingActivity.this,Float.parseFloat(renewDay)))));

        planModifyLayout = findViewById(R.id.ll_planmodify);
        usedEditButton =findViewById(R.id.iv_usededitbt);
        renewEditButton=findViewById(R.id.iv_reneweditbt);
        totalDataEdit = findViewById(R.id.et_total_data_plan);
        usedDataEdit = findViewById(R.id.et_used_data);
        setButton = findViewById(R.id.btn_dataplan_set);
        totalGbLayout = findViewById(R.id.ll_totalgb);
        totalMbLayout = findViewById(R.id.ll_totalmb);
        usedGbLayout = findViewById(R.id.ll_usedgb);
        usedMbLayout = findViewById(R.id.ll_usedmb);
        totalGbText = findViewById(R.id.tv_totalgb);
        totalMbText = findViewById(R.id.tv_totalmb);
        usedGbText = findViewById(R.id.tv_usedgb);
        usedMbText = findViewById(R.id.tv_usedmb);
        planValueText = findViewById(R.id.tv_planvalue);
        planUnitText = findViewById(R.id.tv_planunit);
        actionBar = findViewById(R.id.actionbar);
        daysGrid = findViewById(R.id.gv_days);

        // A transparent selector hides the grid's own press highlight. The chosen day is shown
        // only by the backgrounds that DaysAdapter sets.
        daysGrid.setSelector(getResources().getDrawable(android.R.color.transparent));
        try {
            if (settings != null) {
                // Both reads default to -1, the marker for a value that was never saved.
                totalDataFlow = settings.getLong("total_data_flow",-1);
                useDataFlow = settings.getLong("use_data_flow",-1);

                long totaldata;
                long useddata;

                if(totalDataFlow==-1){
                    totalDataFlow=0;
                }

                // 1073741824 bytes is 1 GB and 1048576 bytes is 1 MB. A total that is not a whole
                // number of GB is shown in MB. A zero total falls to the GB branch and shows 0.
                if (totalDataFlow % 1073741824 != 0) {
                    //not a whole number of gb
                    selectMbUnit(totalGbText,totalMbText,1);
                    // Integer division truncates. For example, 1610612736 bytes (1.5 GB) would
                    // show as 1 in GB, so such totals take this MB branch instead.
                    totaldata=totalDataFlow/1048576;
                }else{
                    //more than 1gb
                    selectGbUnit(totalGbText,totalMbText,1);
                    // Example: a total of 5368709120 bytes divides evenly, giving 5368709120 /
                    // 1073741824 = 5 shown in GB.
                    totaldata=totalDataFlow/1073741824;
                }

                // A stored -1 means the user never entered a used amount. autoUsed stays true until
                // a used amount is typed, so that edits to the total keep recomputing the used figure.
                if (useDataFlow == -1) {//当数据为-1时：使用计算公式：当月进度*总量的百分之八十(当月进度会根据月的天数不同而有所调整)
                    // Example: a 10 GB total (10737418240 bytes) on day 15 of a 30-day month gives
                    // 10737418240 * 0.8 * 0.5 = 4294967296 bytes (4 GB). If last_total_data_flow
                    // is larger than that estimate, the larger stored value is used instead.
                    autoUsed=true;
                    long lastTotalDataFlow = settings.getLong("last_total_data_flow", 0);
                    long usedCalResult = (long) (totalDataFlow * 0.8 * getMonthProgress());
                    useDataFlow=usedCalResult >= lastTotalDataFlow ? usedCalResult : lastTotalDataFlow;
                }

               // Below 1 GB the used amount is shown in MB. For example, 536870912 bytes / 1048576
               // gives 512 MB.
               if(useDataFlow<1073741824){
                    //less than 1gb
                    selectMbUnit(usedGbText,usedMbText,2);
                   useddata=useDataFlow/1048576;
                   usedHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_used_html), FileSizeUtils.formatFileSizeInteger(DataPlanSettingActivity.this, useDataFlow, true) + " " + FileSizeUtils.formatFileSizeInteger(DataPlanSettingActivity.this, useDataFlow, false))));
                }else{
                    //more than 1gb
                    selectGbUnit(usedGbText,usedMbText,2);
                   useddata=useDataFlow/1073741824;
                   usedHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_used_html), FileSizeUtils.formatFileSizeInteger(DataPlanSettingActivity.this, useDataFlow, true) + " " + getString(R.string.gigabyteShort))));
                }

                // With no plan stored, the summary row is hidden and the setting layout is shown
                // open, so the user goes straight to entering a total.
                if(totalDataFlow==0){
                    planModifyLayout.setVisibility(View.GONE);
                    planSetLayout.setVisibility(View.VISIBLE);
                }else {
                    planValueText.setText(FileSizeUtils.formatFileSizeInteger(this, totalDataFlow, true));
                    // isTotalInGb was set a few lines up by the unit choice for the total, so the
                    // unit label matches the number.
                    if(isTotalInGb){
                        planUnitText.setText(getString(R.string.gigabyteShort));
                    }else{
                        planUnitText.setText(getString(R.string.megabyteShort));
                    }
                }
                // Both fields get whole counts in the chosen unit. onClick parses these counts and
                // multiplies them back into bytes.
                totalDataEdit.setText(DateUtils.formatNumber(DataPlanSettingActivity.this,totaldata));
                usedDataEdit.setText(DateUtils.formatNumber(DataPlanSettingActivity.this,useddata));
                // getInt defaults to -1, and -1 is also what saving a zero total stores, so both
                // cases fall back to day 1.
                renewDay =String.valueOf(settings.getInt("data_plan_renews_day", -1));
                if(renewDay.equals("-1")){
                    renewDay ="1";
                }

                renewHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_renew_html), DateUtils.formatNumber(DataPlanSettingActivity.this,Float.parseFloat(renewDay)))));
            }
            // Every month gets the same 31 entries, "1" to "31".
            dayList = getData();
            daysAdapter =new DaysAdapter(this, dayList);
            daysGrid.setAdapter(daysAdapter);
            daysAdapter.notifyDataSetChanged();
            planTitleText.setText(String.valueOf(getResources().getText(R.string.data_plan_mobile_plan)).toLowerCase(Locale.ENGLISH));
        } catch (Exception e) {
            e.printStackTrace();
        }

        usedEditButton.setOnClickListener(this);
        renewEditButton.setOnClickListener(this);
        planModifyLayout.setOnClickListener(this);
        totalGbLayout.setOnClickListener(this);
        totalMbLayout.setOnClickListener(this);
        usedGbLayout.setOnClickListener(this);
        usedMbLayout.setOnClickListener(this);
        setButton.setOnClickListener(this);

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        daysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hint uses the cell's displayed text, which is already formatted. renewDay
                // takes the raw list string, so the value later parsed with Integer.parseInt stays
                // a plain number.
                String day=String.valueOf(((TextView)view.findViewById(R.id.tv_days)).getText());
                renewHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_renew_html),day )));
                // Rebuilds the list if it was never assigned during loading.
                if(dayList==null){
                    dayList = getData();
                }
                renewDay =dayList.get(position);
                // Redraws the grid so the adapter moves the blue circle to the new renewDay.
                daysAdapter.notifyDataSetChanged();
            }
        });
        //总套餐
        totalDataEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A lone "0" is cleared when the field gains focus, so typing does not start after
                // a zero. A blank field is reset to "0" when focus leaves, so onClick finds a
                // number.
                if(hasFocus){
                    if(totalDataEdit.getText().toString().equals("0")){
                        totalDataEdit.setText("");
                    }
                }else{
                    if (TextUtils.isEmpty(totalDataEdit.getText()) || totalDataEdit.getText().toString().trim().isEmpty()) {
                        totalDataEdit.setText("0");
                    }
                }

            }
        });
//                已用数据
        usedDataEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(usedDataEdit.getText().toString().trim().equals("0")){
                        usedDataEdit.setText("");
                    }
                }else{
                    if (TextUtils.isEmpty(usedDataEdit.getText()) || usedDataEdit.getText().toString().trim().isEmpty()) {
                        // When focus leaves an empty used field, the formatted zero is put back,
                        // which keeps the field parseable on save.
                        usedDataEdit.setText(DateUtils.formatNumber(DataPlanSettingActivity.this,0.0F));
                    }
                }
            }
        });
        usedDataEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only typing while the used field has focus counts as manual entry. The total
                // watcher writes this field while the total field holds focus, so those writes
                // leave autoUsed true.
                if (usedDataEdit.hasFocus() && s.length() > 0) {
                    autoUsed = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
       //总套餐限制：
        totalDataEdit.addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                      boolean isEmpty = s.toString().isEmpty();
                      try {
                          if (!isEmpty && s.length() > 0) {
                              String inputStr;
                              // While autoUsed is true, any leading zero is stripped, so a lone
                              // "0" becomes empty. Otherwise a zero is stripped only when more
                              // characters follow, for example "05" becomes "5" but "0" stays.
                              // Each setText re-enters this watcher with the shortened text, and
                              // setSelection keeps the cursor at the end.
                              if (autoUsed) {
                                  if (String.valueOf(s.charAt(0)).equals("0")) {
                                      inputStr = s.toString().substring(1);
                                      totalDataEdit.setText(inputStr);
                                      totalDataEdit.setSelection(inputStr.length());
                                  }
                              } else {
                                  if (s.length()>1 && String.valueOf(s.charAt(0)).equals("0")) {
                                      inputStr = s.toString().substring(1);
                                      totalDataEdit.setText(inputStr);
                                      totalDataEdit.setSelection(inputStr.length());
                                  }
                              }
                              if (autoUsed) {//套餐总量改动，将影响“本月已使用”的数值，故：在“本月已使用”的数值修改为手动之前，需自动更新该值
                                    // Parses s, the text as it was when this call began. Text that
                                    // is not a whole number makes Long.parseLong throw, and the
                                    // catch below only prints it, leaving the used field
                                    // unchanged.
                                    long totalDataWithUnit=Long.parseLong(s.toString().trim());
                                    if(isTotalInGb){
                                        // 1048576 * 1024 = 1073741824 bytes per GB, the same
                                        // factor onClick uses.
                                        useDataFlow=totalDataWithUnit*1048576*1024;
                                    }else{
                                        useDataFlow=totalDataWithUnit*1048576;
                                    }
                                    // Same estimate as onCreate. Example: a 20 GB total on day 10
                                    // of a 31-day month gives 21474836480 * 0.8 * (10/31), about
                                    // 5.54e9 bytes, which the GB branch below shows as 5.
                                    useDataFlow= (long) (useDataFlow*0.8 *getMonthProgress());

                                    // The estimate never drops below last_total_data_flow, the
                                    // same floor onCreate applies.
                                    long lastTotalDataFlow = settings.getLong("last_total_data_flow", 0);
                                    if(useDataFlow<lastTotalDataFlow){
                                        useDataFlow=lastTotalDataFlow;
                                    }
                                    // After this division useDataFlow holds an MB or GB count
                                    // rather than bytes. onClick parses usedDataEdit again and
                                    // multiplies by the chosen unit, rebuilding the byte value
                                    // there.
                                    if(useDataFlow<1073741824){//小于1G时，已用数据使用MB单位
                                        selectMbUnit(usedGbText,usedMbText,2);
                                        useDataFlow=useDataFlow/1048576;
                                        usedHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_used_html), DateUtils.formatNumber(DataPlanSettingActivity.this,useDataFlow) + " " + getString(R.string.megabyteShort))));
                                    }else{//大于1G时，已用数据使用GB单位
                                        selectGbUnit(usedGbText,usedMbText,2);
                                        useDataFlow=useDataFlow/1073741824;
                                        usedHintText.setText(Html.fromHtml(String.format(getString(R.string.data_plan_used_html), DateUtils.formatNumber(DataPlanSettingActivity.this, useDataFlow) + " " + getString(R.string.gigabyteShort))));

                                    }
                                   // This write happens while the total field has focus, so the
                                   // used watcher does not clear autoUsed.
                                   usedDataEdit.setText(DateUtils.formatNumber(DataPlanSettingActivity.this,useDataFlow));

                              }
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }

                  @Override
                  public void afterTextChanged(Editable s) {

                }
              });


    }


    /**
     * get days data according
     * @return Days of the month
     */
    public List<String> getData() {
        // The list is fixed at 31 days whatever the current month's length.
        List<String> dataList=new ArrayList<>();
        int maxValue=31;
        for (int j=1;j<=maxValue;j++){
            dataList.add(String.valueOf(j));
        }
        return dataList;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When the view is GONE, it is made visible, measured and its height animated from 0 up. When
     * visible, its current height is animated down to 0 and it is set to GONE once the animation
     * ends. Both directions take 400 ms with deceleration. Any exception is only logged.
     */
    private void toggleExpand(final View view) {
        try {
            if (view.getVisibility() == View.GONE) {// so to expand
                view.setVisibility(View.VISIBLE);
                // UNSPECIFIED specs let the view report the height its content wants, with no
                // limit from the parent.
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(widthSpec, heightSpec);
                int height = view.getMeasuredHeight();
                // The days grid always expands to a fixed 200 dp instead of its measured height.
                if (view.getId() == R.id.gv_days) {
                    height = DateUtils.dpToPx(this, 200);
                }
                LogUtils.debug("nmlogs", "expand summary height222: " + view.getHeight()+", measure: " + view.getMeasuredHeight());
                ValueAnimator mAnimator = createHeightAnimator(0, height,view);
                mAnimator.setDuration(400);
                mAnimator.setInterpolator(new DecelerateInterpolator());
                mAnimator.start();
            } else {// so to collapse
                // The view stays visible while it shrinks. It becomes GONE only in onAnimationEnd,
                // so the layout frees its space after the animation.
                ValueAnimator mAnimator = createHeightAnimator(view.getHeight(), 0,view);
                mAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mAnimator.setDuration(400);
                mAnimator.setInterpolator(new DecelerateInterpolator());
                mAnimator.start();
            }
        } catch (Exception e) {
            LogUtils.error("nmlogs", "addAction exception: " + e.getMessage());
        }
    }

    /**
     * Each animation frame writes the animated int into the view's layout height and sets the
     * params again, which requests a new layout at that height. The caller sets the duration and
     * interpolator and starts the animator.
     */
    private ValueAnimator createHeightAnimator(int start, int end, View view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onBackPressed() {
        // When isEnterToolsbar() is true, ActivityNavigator.toMain is called with 3 before the
        // normal back handling and finish.
        if(isEnterToolsbar()){
            ActivityNavigator.toMain(DataPlanSettingActivity.this, 3);
        }
        super.onBackPressed();
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_planmodify:
                LogUtils.debug("nmlogs", "ll_planmodify onclick;");
                toggleExpand(planSetLayout);
                break;
            case R.id.ll_totalgb:
                selectGbUnit(totalGbText, totalMbText,1);
                break;
            case R.id.ll_totalmb:
                selectMbUnit(totalGbText, totalMbText,1);
                break;
            case R.id.iv_usededitbt:
                toggleExpand(usedSetLayout);
                break;
           case R.id.ll_usedgb:
                selectGbUnit(usedGbText, usedMbText,2);
                break;
            case R.id.ll_usedmb:
                selectMbUnit(usedGbText, usedMbText,2);
                break;
           case R.id.iv_reneweditbt:
                toggleExpand(daysGrid);
                break;
           case R.id.btn_dataplan_set:
               try {
                   String totalStr = String.valueOf(totalDataEdit.getText());
                  if (!TextUtils.isEmpty(totalStr)) {
                       // Text that is not a plain integer makes Integer.parseInt throw. The catch
                       // at the end only prints the error, so nothing is saved and the screen
                       // stays open.
                       totalDataFlow = Integer.parseInt(totalStr);
                   } else {
                       totalDataFlow = 0;
                   }

                    String useStr = String.valueOf(usedDataEdit.getText());
                   if (!TextUtils.isEmpty(useStr)) {
                         // An empty used field leaves useDataFlow as it was: bytes from onCreate,
                         // or the count written by the total watcher.
                         useDataFlow = Integer.parseInt(useStr);
                   }

                  if (totalDataFlow < 0) {
                        Toast.makeText(DataPlanSettingActivity.this, getResources().getText(R.string.data_plan_input_check), Toast.LENGTH_SHORT).show();
                      return;
                    } else if (totalDataFlow == 0) {
                       totalDataFlow = -1;
                       useDataFlow = -1;
                       renewDay = "-1";
                   } else if (totalDataFlow > 0) {
                       if (isTotalInGb) {
                           // GB totals must be below 10000. MB totals have no upper check here.
                           // The largest GB total, 9999 * 1073741824 = 10736344498176, fits easily
                           // in a long.
                           if (totalDataFlow >= 10000) {
                               Toast.makeText(DataPlanSettingActivity.this, getResources().getText(R.string.data_plan_input_check), Toast.LENGTH_SHORT).show();
                               return;
                           } else {
                               totalDataFlow=totalDataFlow*1073741824;
                           }
                       } else {
                           totalDataFlow=totalDataFlow*1048576;
                       }
                   }

                   // A negative value, such as the -1 set for a cleared plan, skips these checks
                   // and is stored as is.
                   if (useDataFlow >= 0) {
                       if (isUsedInGb) {
                           if (useDataFlow >= 10000) {//已用数据输入：1.0GB，相当于1.0*1073741824=1073741824。
                               //toast提示：输入数据不得大于等于1万GB。
                               Toast.makeText(DataPlanSettingActivity.this, getResources().getText(R.string.data_plan_input_check), Toast.LENGTH_SHORT).show();
                               return;
                           } else {
                               useDataFlow=useDataFlow*1073741824;
                           }
                       } else {
                           useDataFlow=useDataFlow*1048576;
                       }
                       // Used may equal the total but not exceed it. Example: a 2 GB total
                       // (2147483648) with 3000 MB used (3145728000) is rejected with a toast.
                       if(useDataFlow>totalDataFlow){
                           Toast.makeText(DataPlanSettingActivity.this, getResources().getText(R.string.data_plan_consumed_check), Toast.LENGTH_SHORT).show();
                           return;
                       }
                   }
                  settings.setLong("total_data_flow", totalDataFlow);
                  settings.setLong("use_data_flow", useDataFlow);
                  // renewDay is "1" to "31", or "-1" after a cleared plan, so it always parses.
                  settings.setInt("data_plan_renews_day", Integer.parseInt(renewDay));
                  //套餐设置的月份（0-11）
                  int dataMobileSetMonth = Calendar.getInstance().get(Calendar.MONTH);
                  settings.setInt("data_mobile_set_month", dataMobileSetMonth);
                  // The result screen receives start_from 6 and the total in bytes, or -1 for a
                  // cleared plan. finish() removes this screen so going back does not return to
                  // it.
                  Intent intent = new Intent(DataPlanSettingActivity.this, SaveResultActivity.class);
                  intent.putExtra("start_from", 6);
                  intent.putExtra("data_plan_total_value", totalDataFlow);
                  startActivity(intent);
                  finish();
              } catch (Exception e) {
                  e.printStackTrace();
              }
                break;
            default:
                break;
        }
    }

    /**
     *Choose the unit button can switch the appearance of the selection
     */
    private void selectGbUnit(final TextView selectedText, final TextView otherText, int flag) {
        // flag 1 sets the total's unit and any other value sets the used unit. The first argument
        // gets the blue highlight and the second is reset to white.
        if(flag==1){
            isTotalInGb=true;
        }else{
            isUsedInGb=true;
        }
        selectedText.setBackgroundResource(R.color.data_plan_set_gb_blue);
        selectedText.setTextColor(getResources().getColor(R.color.white));
        otherText.setBackgroundResource(R.color.white);
        otherText.setTextColor(getResources().getColor(R.color.font_data_plan_title));

    }
    /**
     * The flag rule matches selectGbUnit, but the colors go the other way: the second argument is
     * highlighted and the first is reset. Callers pass the GB view first, so the MB view ends up
     * highlighted.
     */
    final void selectMbUnit(final TextView selectedText,final TextView otherText, int flag) {
        if(flag==1){
            isTotalInGb=false;
        }else{
            isUsedInGb=false;
        }
        otherText.setBackgroundResource(R.color.data_plan_set_gb_blue);
        otherText.setTextColor(getResources().getColor(R.color.white));
        selectedText.setBackgroundResource(R.color.white);
        selectedText.setTextColor(getResources().getColor(R.color.font_data_plan_title));
   }

    /**
     * Draws one circle per day and highlights the day equal to the activity's renewDay, read at
     * draw time. That is why the click handler calls notifyDataSetChanged after changing renewDay.
     * getItem and getItemId carry no data, so the click handler indexes dayList by position
     * instead.
     */
    final class DaysAdapter extends BaseAdapter {

        private List<String> days;
        private Context context;

        public DaysAdapter(Context context, List<String> daysList) {
            this.context = context;
            this.days = daysList;
        }

        @Override
        public int getCount() {
            return days == null ? 0 : days.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new view only when none is recycled. Recycled views reuse the ViewHolder
            // stored in their tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_dataplan_set, null);
                holder = new ViewHolder();
                holder.dayText = (TextView) convertView.findViewById(R.id.tv_days);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each day string is a plain integer, so Float.parseFloat always succeeds before
            // formatting.
            holder.dayText.setText(DateUtils.formatNumber(DataPlanSettingActivity.this,Float.parseFloat(days.get(position))));
            // Every branch sets both background and text color, so a recycled cell never keeps a
            // highlight from an earlier day.
            if (days.get(position).equals(renewDay)) {
                holder.dayText.setBackgroundResource(R.drawable.shape_circle_dataplan_blue);
                holder.dayText.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.dayText.setBackgroundResource(R.color.white);
                holder.dayText.setTextColor(getResources().getColor(R.color.black));

            }
            return convertView;
        }
    }

    /**
     * Caches the day TextView of a grid cell across recycling.
     */
    private final class ViewHolder {
        TextView dayText;
    }

    /**
     * Returns today's day of month divided by the number of days in the current month. For
     * example, day 14 of a 28-day month gives 0.5, and the last day gives 1.0. Calendar.DATE
     * starts at 1, so the result is never zero; day 1 of a 31-day month gives about 0.032.
     */
    static float getMonthProgress() {
        Calendar cal = Calendar.getInstance();
        return (float) cal.get(Calendar.DATE) / (float) cal.getActualMaximum(Calendar.DATE);
    }

}
