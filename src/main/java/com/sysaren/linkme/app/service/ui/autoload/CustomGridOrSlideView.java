/*
 * A ListView whose measured height covers all of its rows rather than a bounded viewport; the
 * constructors only pass through to ListView.
 */
package com.sysaren.linkme.app.service.ui.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomGridOrSlideView extends ListView {
  public CustomGridOrSlideView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CustomGridOrSlideView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomGridOrSlideView(Context context) {
    super(context);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 高度按全部内容展开测量
    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
        MeasureSpec.AT_MOST);
    // Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec, and AT_MOST lets ListView
    // add up every row's height up to that cap.
    super.onMeasure(widthMeasureSpec, expandSpec);
  }

}
