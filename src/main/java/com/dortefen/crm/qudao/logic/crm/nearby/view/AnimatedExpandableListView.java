package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView extends ExpandableListView {
    private static final String TAG= AnimatedExpandableListAdapter.class.getSimpleName();

    private AnimatedExpandableListAdapter adapter;
    /**
     * Length of each height animation in milliseconds. It is read when an animation starts, so a
     * change applies only to later animations.
     */
    private int animationDuration=300;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int getAnimationDuration(){
        return animationDuration;
    }
    @SuppressLint("NewApi")
    public boolean expandGroupWithAnimation(int groupPos){
        boolean result;
        int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        boolean isLastGroup=groupPos==adapter.getGroupCount()-1;
        if(isLastGroup && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            result=expandGroup(groupPos,true);
        }else if(groupFlatPos!=-1){
            // Converts the flat position into an index among the attached child views; it is out
            // of range when the group row is scrolled out of view.
            int childIndex=groupFlatPos-getFirstVisiblePosition();
            if(childIndex>=0&&childIndex<getChildCount()&&getChildAt(childIndex).getBottom()>=getBottom()){
                adapter.clearDummyHeight(groupPos);
                result=expandGroup(groupPos);
            }else{
                adapter.markExpanding(groupPos,0);
                result=expandGroup(groupPos);
            }
        }else{
            adapter.markExpanding(groupPos,0);
            result=expandGroup(groupPos);
        }
        return result;
    }

    /**
     * Collapses at once when the group row is on screen and reaches the list's bottom, or when it
     * has a flat position but is scrolled out of view. Otherwise the collapse is animated, and the
     * real collapseGroup runs only when the animation ends, so isGroupExpanded is read before the
     * group actually collapses.
     */
    public boolean collapseGroupWithAnimation(int groupPos){
        int groupFlatPos=getFlatListPosition(getPackedPositionForGroup(groupPos));
        if(groupFlatPos!=-1){
            int childIndex=groupFlatPos-getFirstVisiblePosition();
            if(childIndex>=0&&childIndex<getChildCount()){
                if(getChildAt(childIndex).getBottom()>=getBottom()){
                    return collapseGroup(groupPos);
                }
            }else{
                return collapseGroup(groupPos);
            }
        }
        long expandedPos=getExpandableListPosition(getFirstVisiblePosition());
        int child=getPackedPositionChild(expandedPos);
        int group=getPackedPositionGroup(expandedPos);
        if(child==-1||group!=groupPos){
            child=0;
        }
        adapter.markCollapsing(groupPos,child);
        adapter.notifyDataSetChanged();
        return isGroupExpanded(groupPos);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Any adapter that is not an AnimatedExpandableListAdapter makes this throw
        // ClassCastException. The back link lets the adapter read the animation duration.
        super.setAdapter(adapter);
        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString() + " must implement AnimatedExpandableListAdapter");
        } else {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            this.adapter.setListView(this);
        }
    }

    public void setAnimateDuratiion(int animationDuration) {
        this.animationDuration=animationDuration;
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView listView;
        /**
         * One GroupState per group position, created on first lookup and kept afterwards.
         */
        private SparseArray<GroupState> groupStates = new SparseArray<>();

        private GroupState getGroupState(int groupPos){
            GroupState stateInfo=groupStates.get(groupPos);
            if(stateInfo==null){
                stateInfo=new GroupState();
                groupStates.put(groupPos,stateInfo);
            }
            return stateInfo;
        }
        private void setListView(AnimatedExpandableListView listView) {
            this.listView = listView;
        }

        /**
         * startIndex is the child index where the dummy row begins. Rows before it are drawn with zero
         * height while the group animates.
         */
        private void markExpanding(int groupPos, int startIndex) {
            GroupState state=getGroupState(groupPos);
            state.animating=true;
            state.dummyStartIndex=startIndex;
            state.expanding=true;
        }
        private void markCollapsing(int groupPos, int startIndex) {
            GroupState state=getGroupState(groupPos);
            state.animating=true;
            state.dummyStartIndex=startIndex;
            state.expanding=false;
        }
        /**
         * Only animating is cleared; expanding, dummyStartIndex and measuredHeight stay for the
         * next animation to overwrite or read.
         */
        private void resetGroupState(int groupPos){
            GroupState state=getGroupState(groupPos);
            state.animating=false;
        }

        public int getRealChildType(int groupPos, int childPos){
            return 0;
        }

        public abstract View getRealChildView(int groupPos, int childPos,boolean isLastChild, View convertView, ViewGroup parent);

        public int getRealChildTypeCount(){
            return 1;
        }

        public abstract int getRealChildrenCount(int groupPos);

        /**
         * Used when a real child view comes back without layout params, so it can be measured at
         * full width and its content height.
         */
        protected ViewGroup.LayoutParams createChildLayoutParams() {
            return new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0);
        }

        /**
         * -1 means no height is recorded, so a later collapse starts from a fresh measurement.
         */
        public void clearDummyHeight(int groupPos) {
            getGroupState(groupPos).measuredHeight=-1;
        }

        @Override
        public final int getChildType(int groupPos, int childPos) {
            GroupState state=getGroupState(groupPos);
            if(state.animating){
                return 0;
            }else{
                return getRealChildType(groupPos,childPos)+1;
            }
        }

        @Override
        public final int getChildTypeCount() {
            return getRealChildTypeCount()+1;
        }

        @Override
        public final View getChildView(final int groupPos, final int childPos, boolean isLastChild, View convertView, final ViewGroup parent){
            View result=null;
            GroupState groupState=getGroupState(groupPos);
            // While animating, every row of the group is a DummyView, and a recycled view is
            // reused when it already is one.
            if(groupState.animating){
                if(!(convertView instanceof DummyView)){
                    result=new DummyView(parent.getContext());
                    result.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,0));
                }else{
                    result=convertView;
                }
                if(childPos>=groupStates.get(groupPos).dummyStartIndex){
                    final ExpandableListView expandableListView=(ExpandableListView)parent;
                    final DummyView dummyView=(DummyView)result;
                    dummyView.clear();
                    dummyView.setDivider(expandableListView.getDivider(),parent.getMeasuredWidth(),expandableListView.getDividerHeight());
                    int parentWidth=parent.getWidth();
                    // Each real child is measured at the list's width. Its height is fixed when
                    // its params give a positive height; otherwise it is left unbounded so the
                    // child reports its content height.
                    int childWidthSpec=View.MeasureSpec.makeMeasureSpec(parentWidth,View.MeasureSpec.EXACTLY);
                    int unspecifiedSpec= MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
                    int totalHeight=0;
                    int clipHeight=parent.getHeight();
                    int numChildren=getRealChildrenCount(groupPos);
                    for(int i=groupState.dummyStartIndex;i<numChildren;i++){
                        View wrapped=getRealChildView(groupPos,i,i==numChildren-1,null,parent);
                        AbsListView.LayoutParams params=(AbsListView.LayoutParams)wrapped.getLayoutParams();
                        if(params==null){
                            params=(AbsListView.LayoutParams)createChildLayoutParams();
                            wrapped.setLayoutParams(params);
                        }
                        int childHeightSpec;
                        int lpHeight=params.height;
                        if(lpHeight>0){
                            childHeightSpec=MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
                        }else{
                            childHeightSpec = unspecifiedSpec;
                        }
                        wrapped.measure(childWidthSpec,childHeightSpec);
                        totalHeight+=wrapped.getMeasuredHeight();
                        if(totalHeight>=clipHeight){
                            dummyView.addChildView(wrapped);
                            // Estimate the height of the remaining children from the average so far
                            totalHeight+=(totalHeight/(i-groupState.dummyStartIndex+1))*(numChildren-i-1);
                            break;
                        }else{
                            dummyView.addChildView(wrapped);
                        }
                    }
                    // Tag holds the running animation: 0 none, 1 expanding, 2 collapsing
                    Object object = dummyView.getTag();
                    int lastState;
                    if (object == null) {
                        lastState = 0;
                    } else {
                        lastState = (Integer) object;
                    }
                    if(groupState.expanding&&lastState!=1){
                        ExpandAnimation expandAnimation=new ExpandAnimation(dummyView,0,totalHeight,groupState);
                        expandAnimation.setDuration(listView.getAnimationDuration());
                        expandAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                resetGroupState(groupPos);
                                notifyDataSetChanged();
                                dummyView.setTag(0);
                            }
                        });
                        dummyView.startAnimation(expandAnimation);
                        dummyView.setTag(1);
                    }else if(!groupState.expanding&&lastState!=2){
                        // A collapse starts from the height an earlier animation left in
                        // measuredHeight, and uses the fresh total only when none is recorded.
                        if(groupState.measuredHeight==-1){
                            groupState.measuredHeight=totalHeight;
                        }
                        ExpandAnimation expandAnimation=new ExpandAnimation(dummyView,groupState.measuredHeight,0,groupState);
                        expandAnimation.setDuration(listView.getAnimationDuration());
                        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // animating is cleared before collapseGroup and the refresh so the
                                // list sees the real child count; measuredHeight is then cleared
                                // so the next collapse measures again.
                                resetGroupState(groupPos);
                                expandableListView.collapseGroup(groupPos);
                                notifyDataSetChanged();
                                groupState.measuredHeight=-1;
                                dummyView.setTag(0);
                            }
                        });
                        dummyView.startAnimation(expandAnimation);
                        dummyView.setTag(2);
                    }
                }else{
                    ViewGroup.LayoutParams params=result.getLayoutParams();
                    params.height=0;
                }
            }else {
                result=getRealChildView(groupPos,childPos,isLastChild,convertView,parent);
            }
            return result;
        }

        @Override
        public final int getChildrenCount(int groupPos) {
            GroupState state=getGroupState(groupPos);
            if(state.animating){
                return state.dummyStartIndex+1;
            }else{
                return getRealChildrenCount(groupPos);
            }
        }
    }

    /**
     * Tweens a view's layout height linearly between two values. Each height is written to the
     * group's measuredHeight, so a following collapse can start from where this animation stopped.
     */
    private static class ExpandAnimation extends Animation{
        private int startHeight;
        private int heightDelta;
        private View view;
        private GroupState groupState;

        private ExpandAnimation(View view,int startHeight,int endHeight,GroupState groupState){
            this.startHeight=startHeight;
            heightDelta=endHeight-startHeight;
            this.view=view;
            this.groupState=groupState;
            // The view must already have layout params; the start height is applied at once so the
            // first frame does not show the old height.
            ViewGroup.LayoutParams params=view.getLayoutParams();
            params.height=startHeight;
            view.requestLayout();
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t){
            super.applyTransformation(interpolatedTime,t);
            // Before the end the height is interpolated; for example, 0 to 1000 at time 0.5 gives
            // 500. The final frame sets the exact end height so truncation by the int cast cannot
            // leave it short.
            if(interpolatedTime<1.0f){
                int newHeight=startHeight+(int)(heightDelta*interpolatedTime);
                ViewGroup.LayoutParams params=view.getLayoutParams();
                params.height=newHeight;
                groupState.measuredHeight=newHeight;
                view.requestLayout();
            }else{
                int newHeight=startHeight+heightDelta;
                ViewGroup.LayoutParams params=view.getLayoutParams();
                params.height=newHeight;
                groupState.measuredHeight=newHeight;
                view.requestLayout();
            }
        }
    }

    /**
     * Draws the measured real child views stacked one after another without adding them as
     * children, so only its own height changes during the animation.
     */
    private static class DummyView extends View{

        private Drawable divider;
        private int dividerWidth;
        private int dividerHeight;

        private List<View> childViews=new ArrayList<>();

        public DummyView(Context context) {
            super(context);
        }

        public void clear(){
            childViews.clear();
        }
        /**
         * A null divider is ignored, and any earlier divider stays in use.
         */
        public void setDivider(Drawable divider, int dividerWidth, int dividerHeight) {
            if(divider!=null){
                this.divider=divider;
                this.dividerWidth=dividerWidth;
                this.dividerHeight=dividerHeight;
                divider.setBounds(0,0,dividerWidth,dividerHeight);
            }
        }

        /**
         * Lays the child out at this view's current width and its measured height so it can be
         * drawn without being attached.
         */
        public void addChildView(View  view){
            view.layout(0,0,getWidth(),view.getMeasuredHeight());
            childViews.add(view);
        }
        @Override
        public void dispatchDraw(Canvas canvas) {
            // Each child is clipped to its measured height. The canvas then moves down by that
            // height, plus the divider height when a divider is set, before the next child is
            // drawn.
            canvas.save();
            if(divider!=null)
                divider.setBounds(0,0,dividerWidth,dividerHeight);
            int size=childViews.size();
            for(int i=0;i<size;i++){
                View v=childViews.get(i);
                canvas.save();
                canvas.clipRect(0,0,getWidth(),v.getMeasuredHeight());
                v.draw(canvas);
                canvas.restore();
                if(divider!=null){
                    divider.draw(canvas);
                    canvas.translate(0,dividerHeight);
                }
                canvas.translate(0,v.getMeasuredHeight());
            }
            canvas.restore();
        }
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int size=childViews.size();
            for(int i=0;i<size;i++){
                View v=childViews.get(i);
                // Every child is placed at the same origin; the vertical stacking comes only from
                // the translations in dispatchDraw.
                v.layout(left,top,left+v.getMeasuredWidth(),top+v.getMeasuredHeight());
            }
        }
    }
    /**
     * Per-group animation state kept by the adapter; measuredHeight is -1 when no height is
     * recorded.
     */
    private static class GroupState{
        boolean animating=false;
        boolean expanding=false;
        int dummyStartIndex;
        int measuredHeight=-1;
    }
}
