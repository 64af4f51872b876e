/*
 * Shows a list of suggestion strings for an AutoCompleteAtom in a RecyclerView, one row per
 * string. Each row is built in code as a ConstraintLayout holding a single TextView, which the
 * ViewHolder picks up as the first child and binding fills from the list. Binding the last row of
 * a list with five or more entries also enlarges the atom's control.
 */
package com.bralador.pqbos.topatom.extra;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bralador.pqbos.topatom.AutoCompleteAtom;
import com.bralador.pqbos.toplight.LightJDoc;

import java.util.ArrayList;

public class AutoCompleteAdapter extends RecyclerView.Adapter<AutoCompleteAdapter.ViewHolder> {

    // 아이템 뷰를 저장하는 뷰홀더 클래스.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView1;

        ViewHolder(View itemView) {
            super(itemView) ;

            // textView1 stays null if the item view is not a ViewGroup; this adapter always passes
            // a ConstraintLayout with the TextView at index 0.
            if (itemView instanceof ViewGroup) {
                // 뷰 객체 참조.
                textView1 = (TextView)((ViewGroup)itemView).getChildAt(0) ;
            }
        }

    }

    private ArrayList<String> mData = null ;
    private AutoCompleteAtom objAtom = null;
    private LightJDoc objDoc = null;
    private Context context = null;

    /**
     * The list is kept by reference, not copied. objAtom must not be null, because its document
     * and context are read here.
     */
    public AutoCompleteAdapter(ArrayList<String> list, AutoCompleteAtom objAtom) {
        mData = list ;
        this.objAtom = objAtom;
        objDoc = objAtom.getDocument();
        context = objAtom.getActivityContext();
    }

    // onCreateViewHolder() - 아이템 뷰를 위한 뷰홀더 객체 생성하여 리턴.
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();

        ConstraintLayout objRoot = new ConstraintLayout(context);
        objRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // a row is as high as its text

        // TextView를 동적생성
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // 적당한 레이아웃 크기 설정
        tv.setTextColor(Color.BLUE);
        // The size is in scaled pixels, the unit TextView.setTextSize uses by default.
        tv.setTextSize(32);
        objRoot.addView(tv); // ConstraintLayout에 추가

        return new ViewHolder(objRoot) ;
    }

    // onBindViewHolder() - position에 해당하는 데이터를 뷰홀더의 아이템뷰에 표시.
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String text = mData.get(position) ;
        viewHolder.textView1.setText(text) ;

        // When the last row is bound and there are at least five entries, the control is set to
        // five times its original height and moved to the new rect, so an original height of 40
        // becomes 200. Shorter lists leave the size unchanged.
        if(position == getItemCount() - 1 && getItemCount() >= 5){
            int nHeight = objAtom.getOriginRect().getHeight();
            objAtom.getRect().setHeight(nHeight * 5);

            objAtom.moveControl(objAtom.getAtomView(),objAtom.getRect());
        }
    }

    // getItemCount() - 전체 데이터 갯수 리턴.
    @Override
    public int getItemCount() {
        return mData.size() ;
    }

}
