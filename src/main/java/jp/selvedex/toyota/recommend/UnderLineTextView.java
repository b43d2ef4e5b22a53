/*
 * A TextView that, on its first draw, fits its text to the view width and can draw an underline
 * with a circle beside it. If the text fits, it is centred; otherwise it is cut and "..." is
 * appended. onDraw calls Textclipping first, and Textclipping runs only once because
 * mIsTextclipping is then set, so the underline flag must be set before the first draw for the
 * circle margin to count. Both methods choose the radius and gap from
 * ScreenInfo.SCREEN_RESOULUTION and the advanced app mode, and those values must match so both
 * give the same fit result.
 */
package jp.selvedex.toyota.recommend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import jp.selvedex.toyota.ToyotaLauncher.common.DensityUtil;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;

public class UnderLineTextView extends TextView
{
	/**
	 * After the first draw this holds the view's own text paint, so the fake bold set in onDraw
	 * also affects the text drawn by super.onDraw.
	 */
	private Paint mPaint;
	private boolean mIsUnderLine = false;
	private static final String m_EllipString = "...";
	/**
	 * Set after the first Textclipping call and reset nowhere here, so text set later is not
	 * clipped again.
	 */
	private boolean mIsTextclipping = false;

	public UnderLineTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setColor(0xFF00FF00); // default color
		mPaint.setStrokeWidth(2);

	}
	public UnderLineTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public UnderLineTextView(Context context) 
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Runs before the measuring below, so textWidth is taken from the already shortened text.
		Textclipping();
		if(mIsUnderLine)
		{
			mPaint = this.getPaint();
			mPaint.setColor(0xFF00D600);
			mPaint.setFakeBoldText(true);
			int nStrokeWidth = 2;
			float fCircleRadius = 4.5f;
			float fX = 0;
			float fCircleMidX = 0;
			float fYBias = 3;
			float nCircleSpeed = 4;
			// Resolutions 0 to 6 use fixed pixel sizes; any other value converts 2dp and 12.5dp to
			// pixels for the stroke and the circle diameter.
			switch(ScreenInfo.SCREEN_RESOULUTION)
			{
			case 0:
			case 1:
			case 2:
				nStrokeWidth = 3;
				fCircleRadius = 8.5f;
				fYBias = 3;
				break;
			case 3:
			case 4:
				nStrokeWidth = 4;
				fCircleRadius = 12.5f;
				fYBias = 3;
				break;
			case 5:
				if(ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() == true)
				{
					nStrokeWidth = 7;
					fCircleRadius = 19f;
					fYBias = 12;
				}
				else
				{
					nStrokeWidth = 7;
					fCircleRadius = 19f;
					nCircleSpeed = 9;
					fYBias = 12;
				}
				break;
			case 6:
				if(ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() == true)
				{
					nStrokeWidth = 7;
					fCircleRadius = 18f;
					fYBias = 11;
				}
				else
				{
					nStrokeWidth = 7;
					fCircleRadius = 19f;
					nCircleSpeed = 9;
					fYBias = 12;
				}
				break;
			default:
				nStrokeWidth = DensityUtil.dip2px(getContext(), 2);
				fCircleRadius = DensityUtil.dip2px(getContext(), 12.5f) / 2.0f;
			}
			mPaint.setStrokeWidth(nStrokeWidth);

			float textWidth = mPaint.measureText(this.getText().toString());
			// fX is 0, so this is the circle's right edge. At resolution 3 the radius is 12.5 and
			// the gap is 4, so a 100px text is centred only when the view is wider than
			// (25+4)*2+100 = 158.
			fCircleMidX = fX + fCircleRadius*2;
			if((fCircleMidX + nCircleSpeed)*2 + textWidth < this.getWidth())
			{
				// Centred case: the line spans exactly the text, fYBias pixels below the text's
				// lower edge, and the circle sits left of the text, one gap away, with its top at
				// the text's top.
				canvas.drawLine(this.getWidth()/2f - textWidth/2, this.getHeight() - (this.getHeight() - mPaint.getTextSize())/2 + fYBias,  
						this.getWidth()/2f - textWidth/2 + textWidth, this.getHeight() - (this.getHeight() - mPaint.getTextSize())/2 + fYBias, mPaint);
				canvas.drawCircle(this.getWidth()/2f - textWidth/2 - nCircleSpeed - fCircleRadius, (this.getHeight() - mPaint.getTextSize())/2 + fCircleRadius, fCircleRadius, mPaint);
			}
			else
			{
				// Left-aligned case: the line runs from past the circle and gap to half a text
				// size before the right edge, the same limit Textclipping cuts at, and the circle
				// touches the left edge.
				canvas.drawLine(fCircleMidX  + nCircleSpeed, this.getHeight() - (this.getHeight() - mPaint.getTextSize())/2 + fYBias, 
						this.getWidth() - mPaint.getTextSize()/2 , this.getHeight() - (this.getHeight() - mPaint.getTextSize())/2 + fYBias, mPaint);
				canvas.drawCircle(fCircleRadius, (this.getHeight() - mPaint.getTextSize())/2 + fCircleRadius, fCircleRadius, mPaint);
			}
		}
		// Drawn last, so the text sits over the line and circle.
		super.onDraw(canvas);
	}

	public boolean ismIsUnderLine() 
	{
		return mIsUnderLine;
	}
	public void setmIsUnderLine(boolean mIsUnderLine) 
	{
		this.mIsUnderLine = mIsUnderLine;
	}
	public void Textclipping ()
	{
		if (!mIsTextclipping)
		{
			mPaint = this.getPaint();
			if (mIsUnderLine) 
			{
				float fCircleRadius = 4.5f;
				float fX = 0;
				float fCircleMidX = 0;
				float nCircleSpeed = 4;
				switch(ScreenInfo.SCREEN_RESOULUTION)
				{
				case 0:
				case 1:
				case 2:
					fCircleRadius = 8.5f;
					break;
				case 3:
				case 4:
					fCircleRadius = 12.5f;
					break;
				case 5:
					if(ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() == false)
					{
						nCircleSpeed = 9;
					}
					fCircleRadius = 19f;
					break;
				case 6:
					if(ToyotaAdvancedAppModeKit.tIsToyotaAdvancedAppMode() == true)
					{
						fCircleRadius = 18f;
					}
					else
					{
						nCircleSpeed = 9;
						fCircleRadius = 19f;
					}
					break;
				default:
					fCircleRadius = DensityUtil.dip2px(getContext(), 12.5f) / 2.0f;
				}
				float fTextWidth = mPaint.measureText(this.getText().toString());
				fCircleMidX = fX + fCircleRadius*2;
				// Same fit test as onDraw, so both choose the same layout.
				if(fTextWidth + (fCircleMidX + nCircleSpeed)*2 < this.getWidth())
				{
					//居中显示
					this.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				else
				{
					// The budget starts with the ellipsis, the circle diameter and the gap. The
					// loop stops at the first character that reaches the limit and leaves it out;
					// if none reaches it, the whole text is kept and "..." is still added.
					float fTextWidth1 = mPaint.measureText(m_EllipString);
					String lable1 = this.getText().toString();
					int lenght1 = lable1.length();
					float widths1[] = new float[lenght1];
					mPaint.getTextWidths(lable1, widths1);
					//这里记得把画圆点的横坐标算进去
					fTextWidth1 += fCircleRadius * 2 + nCircleSpeed;
					int index1 = 0;
					for (; index1 < lenght1; index1++)
					{
						fTextWidth1 += widths1[index1];
						if(fTextWidth1 >= this.getWidth() - mPaint.getTextSize()/2 )
						{
							break;
						}
					}

					String newlable1 = this.getText().subSequence(0, index1).toString();
					this.setText(newlable1+m_EllipString);
					this.setGravity(Gravity.LEFT);
					// The padding moves the text past the circle and gap, where onDraw starts the
					// line.
					this.setPadding((int)(fCircleMidX + nCircleSpeed), 0, 0, 0);
				}
			}
			else if (!(mPaint.measureText(this.getText().toString()) < this.getWidth()))
			{
				// No underline and the text is at least as wide as the view: characters are kept
				// while the ellipsis plus the kept characters stay under the full width.
				float fPaddingLeft = mPaint.measureText(m_EllipString);
				//得到无省略号左边的文本
				String lable = this.getText().toString();
				int lenght = lable.length();
				float widths[] = new float[lenght];
				mPaint.getTextWidths(lable, widths);
				int index = 0;
				for (; index < lenght; index++)
				{
					fPaddingLeft += widths[index];
					if(fPaddingLeft >= this.getWidth())
					{
						break;
					}
				}
				String newlable = this.getText().subSequence(0, index).toString();
				this.setText(newlable+m_EllipString);
				this.setGravity(Gravity.LEFT);
			}
			else
			{
				this.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			// Set even when the text is unchanged, so every later draw skips the clipping.
			mIsTextclipping = true;
		}
	}
}
