/*
 * Shows a row of page-indicator dots with the current page marked. initPages sets the count and
 * rebuilds the dots; rebuildDots adds one gray ImageView per page. setPno clamps the page number
 * and moves the white drawable to that page's dot.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import selnotia.imgtop.R;
import selnotia.util.ScreenUtil;

public class PageLinearLayout extends LinearLayout{
	
	Context context = null;
	
	int currentPage = 0;
	int pageCount = 0;
	
	ImageView dots[] = null;
	LayoutParams dotParams = null;
	
	int dotWidth = 6,dotHeight = 6;
	int dotLeftMargin = 5,dotRightMargin = 5;
	
	int selectedRes =R.drawable.page_white;
	int normalRes = R.drawable.page_gray;
	
	
	public PageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// pageCount is still 0 here, so no dots are built until initPages is called.
		rebuildDots();
	}
	
	void rebuildDots(){
		
		// A count of zero or less leaves any existing dots as they are.
		if(pageCount>0){
			
			// Dot size and side margins are converted with ScreenUtil.toPixels before use.
			dotParams = new LinearLayout.LayoutParams(ScreenUtil.toPixels(context,dotWidth),ScreenUtil.toPixels(context,dotHeight));
			
			dotParams.leftMargin = ScreenUtil.toPixels(context,dotLeftMargin);
			dotParams.rightMargin = ScreenUtil.toPixels(context,dotRightMargin);
			
			this.removeAllViews();
			
			dots = new ImageView[pageCount];
			
			for(int i=0;i<pageCount;++i){
				dots[i] = new ImageView(context);
				dots[i].setBackgroundResource(normalRes);

				addView(dots[i],dotParams);
			}
			
			if(currentPage>=0&&currentPage<dots.length)
				dots[currentPage].setBackgroundResource(selectedRes);
		}
	}
	
	public void setPno(int pno){
		
		this.currentPage = pno;
		
		// Clamps into 0..pageCount-1. With 5 pages, 7 becomes 4 and -2 becomes 0; with 0 pages the
		// value ends at 0 and no dot is touched.
		currentPage = currentPage >= pageCount ? pageCount-1:currentPage;
		currentPage = currentPage < 0 ? 0:currentPage;
		
		if(pageCount>0&&dots!=null){
			for(int i=0;i<pageCount;++i){
				dots[i].setBackgroundResource(normalRes);
			}
			
			if(currentPage>=0&&currentPage<dots.length)
				dots[currentPage].setBackgroundResource(selectedRes);
		}
	}

	/** count 页，当前第 pno 页 */
	public void initPages(int count, int pno){
		pageCount = count;
		currentPage = pno;
		rebuildDots();
		setPno(pno);
	}
}
