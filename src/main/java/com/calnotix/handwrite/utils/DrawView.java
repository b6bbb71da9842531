/*
 * Captures finger strokes onto an offscreen white bitmap and logs timestamped point records for
 * each stroke, which can be saved as a JPEG plus a tab-separated text file. onTouchEvent drives
 * touch_start, touch_move and touch_up; these grow the live path that onDraw shows and, on lift,
 * commit it to the bitmap and the stroke list. undo and clear rebuild or reset the bitmap and both
 * lists, and save writes both files through makeFilePath before clearing. The stroke and point
 * lists are static, so all instances share them and each constructor call replaces them.
 */
package com.calnotix.handwrite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawView extends View {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private int screenWidth;
	private int screenHeight;
	private Paint mBitmapPaint;
	private Paint mPaint;
	/** 保存Path路径的集合,用List集合来模拟栈 */
	private static List<DrawPath> savePath;
	/**
	 * Point records in touch order: each stroke is a run starting with penState "1" on finger
	 * down, then one "2" per accepted move, ending with "3" on lift; undo depends on this layout.
	 */
	private static List<SaveInfo> saveInfoList;
	/** 记录Path路径的对象 */
	private DrawPath dp;
	private SaveInfo saveInfo;

	private float mX, mY;
	/**
	 * Minimum movement in pixels along x or y before a move extends the path and is recorded.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private class DrawPath {
		public Path path;// 路径
		public Paint paint;// 画笔
	}
	private class SaveInfo {
		public String PX;//屏幕分辨率X
		public String PY;//屏幕分辨率Y
		public String x;//点X
		public String y;//点Y
		public String timesec;//时间
		public String paint;//线条粗细
		public String penState;//笔括起落下标识
	}
	public DrawView(Context c, int width, int height) {
		super(c);
		saveInfoList=new ArrayList<SaveInfo>();
		screenWidth = width;
		screenHeight = height;
		// The bitmap holds every committed stroke on a white background; onDraw paints it first
		// and then the stroke in progress.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(Color.parseColor("#FFFFFF"));
		invalidate();
		mCanvas = new Canvas(mBitmap);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
		mPaint.setColor(Color.BLACK);
		savePath = new ArrayList<DrawPath>();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(0x000000);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}
	private void touch_start(float x, float y) {
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		saveInfo=new SaveInfo();
		saveInfo.penState="1";
		saveInfo.PX=String.valueOf(screenWidth);
		saveInfo.PY=String.valueOf(screenHeight);
		// The thickness column is written as the fixed text "15" for every point, not read from
		// mPaint.
		saveInfo.paint="15";
		saveInfo.x=String.valueOf(x);
		saveInfo.y=String.valueOf(y);
		saveInfo.timesec=String.valueOf(System.currentTimeMillis());
		saveInfoList.add(saveInfo);
	}

	private void touch_move(float x, float y,MotionEvent event) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(mY - y);
		// For example, with the last point at (10,10), a move to (12,13) gives dx=2 and dy=3, so
		// it is skipped; a move to (15,10) gives dx=5, adds a curve ending at (12.5,10) and
		// records that midpoint.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			saveInfo=new SaveInfo();
			saveInfo.penState="2";
			saveInfo.PX=String.valueOf(screenWidth);
			saveInfo.PY=String.valueOf(screenHeight);
			saveInfo.paint="15";
			saveInfo.x=String.valueOf((mX+x)/2);
			saveInfo.y=String.valueOf((mY+y)/2);
			saveInfo.timesec=String.valueOf(System.currentTimeMillis());
			saveInfoList.add(saveInfo);
			mX = x;
			mY = y;
		}
	}

	// 手指抬起
	private void touch_up() {
		mPath.lineTo(mX, mY);
		// Burning the finished path into the bitmap lets mPath be set to null, which ends the live
		// preview in onDraw.
		mCanvas.drawPath(mPath, mPaint);
		saveInfo=new SaveInfo();
		saveInfo.penState="3";
		saveInfo.PX=String.valueOf(screenWidth);
		saveInfo.PY=String.valueOf(screenHeight);
		saveInfo.paint="15";
		saveInfo.x=String.valueOf(mX);
		saveInfo.y=String.valueOf(mY);
		saveInfo.timesec=String.valueOf(System.currentTimeMillis());
		saveInfoList.add(saveInfo);
		// dp wraps this same path object, so undo can redraw it later.
		savePath.add(dp);
		mPath = null;
	}

	public void undo() {
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		mBitmap.eraseColor(Color.parseColor("#FFFFFF"));
		invalidate();
		// 清除上一条路径
		if (savePath != null && savePath.size() > 0) {
			savePath.remove(savePath.size() - 1);
			// 删除最后一笔的全部点，直到其落笔点
			while (!saveInfoList.remove(saveInfoList.size() - 1).penState.equals("1")) {
			}
			// Replays the remaining strokes onto the fresh white bitmap, because removed strokes
			// cannot be erased from the pixels.
			for (DrawPath p : savePath) {
				mCanvas.drawPath(p.path, p.paint);
			}
			invalidate();
		}
	}

	// 清除画图
	public void clear() {
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		mBitmap.eraseColor(Color.parseColor("#FFFFFF"));
		invalidate();
		// The lists are only replaced when at least one stroke has been committed.
		if (savePath != null && savePath.size() > 0) {
			savePath = new ArrayList<DrawPath>();
			saveInfoList=new ArrayList<SaveInfo>();
			invalidate();
		}
	}

	public void redo() {
	}

	// 保存
	public int save(String path, String imageName) {
		boolean isSave = false;
		if (savePath != null && savePath.size() > 0) {
			Log.d("imageName", imageName);
			// On a write failure, this returns 0 before the canvas is cleared, so the drawing and
			// its records stay in place.
			if (!makeFilePath(path, imageName)) {
				return 0;
			}
			savePath = new ArrayList<DrawPath>();
			saveInfoList=new ArrayList<SaveInfo>();
			isSave = true;
		}
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		mBitmap.eraseColor(Color.parseColor("#FFFFFF"));
		invalidate();
		if (isSave)
			return 1;
		else
			return 0;
	}

	// 保存到文件夹
	public boolean makeFilePath(String filePath, String fileName) {
		File file = new File(filePath);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			// The image and the point log share one base name, differing only in their .jpg and
			// .txt extensions.
			String allfilename=filePath+"/"+fileName+".jpg";
			file = new File(allfilename);
			fos = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 图片写完再返回，重采上传时打包的是完整图片
			fos.close();
			String savepackageinfopath=filePath+"/"+fileName+".txt";
			Log.d("allfilename",savepackageinfopath);
			File saveinfofile=new File(savepackageinfopath);
			// The point log is only written when the .txt file does not exist yet; otherwise the
			// method returns true after writing just the image.
			if (!saveinfofile.exists()) {
				saveinfofile.createNewFile();
				return savePackageFile(savepackageinfopath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean savePackageFile(String savepackageinfopath) {

		// The file is opened in append mode, and try-with-resources closes the writer on both
		// success and failure.
		try (OutputStreamWriter outStream=new OutputStreamWriter(new FileOutputStream(savepackageinfopath,true),"UTF-8")) {
			 Iterator<SaveInfo> ite=saveInfoList.iterator();
			 StringBuilder builder = new StringBuilder();	
			 // The header row names the seven columns in the same order that each record is
			 // written below.
			 builder.append("屏幕分辨率X").append('\t')
						.append("屏幕分辨率Y").append('\t')
						.append("点X").append('\t')
						.append("点Y").append('\t')
						.append("时间").append('\t')
						.append("线条粗细").append('\t')
						.append("抬起按下标记").append('\n');
			 outStream.write(builder.toString());
			 while(ite.hasNext()){
				 SaveInfo sa=ite.next();
				 outStream.write(sa.PX+"\t");
				 outStream.write(sa.PY+"\t");
				 outStream.write(sa.x+"\t");
				 outStream.write(sa.y+"\t");
				 outStream.write(sa.timesec+"\t");
				 outStream.write(sa.paint+"\t");
				 outStream.write(sa.penState+'\n');
				 outStream.flush();
				}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each finger down starts a new path, but every stroke shares the single mPaint
			// object, so changing it affects all redrawn strokes.
			mPath = new Path();
			dp = new DrawPath();
			dp.path = mPath;
			dp.paint = mPaint;
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y,event);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true consumes ACTION_DOWN, which is needed for the later MOVE and UP events to
		// reach this view.
		return true;
	}
}
