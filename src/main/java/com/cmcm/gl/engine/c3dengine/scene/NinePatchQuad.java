/*
 * Draws a quad that stretches like a nine-patch, so the corner cells keep their pixel size while
 * the middle cells grow. The quad is built as 3x3 segments with 4x4 vertices. updateUvs turns the
 * Insets into texture coordinates for all 16 vertices and records the four inset sizes.
 * updatePoints then places the vertices from the current width, height and those insets, so the
 * constructor has to run updateUvs before setSize. Resizing moves only the points; the UVs stay
 * fixed.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import com.cmcm.gl.engine.types.Color2;
import com.cmcm.gl.engine.types.buffer.ColorBuffer;

public class NinePatchQuad extends Quad{
	/**
	 * Multiplies every inset; it stays 1, so one texture pixel becomes one unit of size.
	 */
	private float scale=1;
	private float rightInset;
	private float leftInset;
	private float topInset;
	private float bottomInset;
	
	public NinePatchQuad(float w, float h,Insets insets) {
		super(w, h,3,3,new Color2(255,50,0,100),false,false,false,true);
		updateUvs(insets);
		setSize(this.mWidth,this.mHeight);
	}
	
	public void setSize(float w,float h){
		this.mWidth=w;this.mHeight=h;
		updatePoints();
	}
	
	private void updatePoints(){
		float halfWidth=this.mWidth/2;
		float halfHeight=this.mHeight/2;
		// Vertices are indexed row*4+column; columns run from +x to -x and rows from -y to +y.
		int row0=0;
		int row1=4;
		int row2=8;
		int row3=12;
		
		// row 0
		points().set(row0, halfWidth, -halfHeight,0.f);
		// With width 200 and rightInset 20, the columns of this row sit at x 100 and 80; if the
		// width is smaller than both insets together, the inner columns cross over.
		points().set(row0+1, halfWidth-this.rightInset*scale, -halfHeight,0.f);
		points().set(row0+2, -halfWidth+this.leftInset*scale, -halfHeight,0.f);
		points().set(row0+3, -halfWidth, -halfHeight,0.f);
		// row 1
		points().set(row1, halfWidth, -halfHeight+this.bottomInset*scale,0.f);
		points().set(row1+1, halfWidth-this.rightInset*scale,-halfHeight+this.bottomInset*scale, 0.f);
		points().set(row1+2, -halfWidth+this.leftInset*scale,-halfHeight+this.bottomInset*scale, 0.f);
		points().set(row1+3, -halfWidth,-halfHeight+this.bottomInset*scale,0);
		// row 2
		points().set(row2, halfWidth, halfHeight-this.topInset*scale,0.f);
		points().set(row2+1, halfWidth-this.rightInset*scale,halfHeight-this.topInset*scale,0.f);
		points().set(row2+2, -halfWidth+this.leftInset*scale,halfHeight-this.topInset*scale,0.f);
		points().set(row2+3, -halfWidth,halfHeight-this.topInset*scale,0.f);
		// row 3
		points().set(row3, halfWidth, halfHeight,0.f);
		points().set(row3+1, halfWidth-this.rightInset*scale,halfHeight,0.f);
		points().set(row3+2, -halfWidth+this.leftInset*scale,halfHeight,0.f);
		points().set(row3+3, -halfWidth,halfHeight,0.f);
	}
	
	/**
	 * Edges are in texture pixels and divided by the texture size; with a texture 100 wide and
	 * rightEdge 80, u is 0.8 and rightInset is 20.
	 */
	private void updateUvs(Insets insets){
        float left=insets.leftInset;
        float x=insets.rightEdge;
        float y=insets.topEdge;
        float  downY=insets.bottomEdge;
        float width=insets.texWidth;
        float height=insets.texHeight;
		
		// row1 and row3 hold the corner indices 3 and 15, not row starts; the calls below fill the
		// other twelve indices in the same row*4+column order as updatePoints.
		int row0=0;
		int row1=3;
		int row2=12;
		int row3=15;
		
		uvs().set(row0, 1,1);
		uvs().set(row1, 0,1);
		uvs().set(row2, 1,0);
		uvs().set(row3, 0,0);
		
		uvs().set(0+1, x/width,1);
		uvs().set(0+2,left/width,1);
		uvs().set(3+1, 1,downY/height);
		uvs().set(3+2, x/width,downY/height);
		uvs().set(3+3, left/width,downY/height);
		uvs().set(3+4,0,downY/height);
		uvs().set(7+1, 1,y/height);
		uvs().set(7+2, (x)/width,y/height);
		uvs().set(7+3, left/width,y/height);
		uvs().set(7+4, 0,y/height);
		uvs().set(12+1, x/width,0);
		uvs().set(12+2, left/width,0);
		
		// The top inset is topEdge itself, while the right and bottom insets are measured back
		// from the texture size; for example, height 60 with bottomEdge 45 and topEdge 10 gives a
		// bottom inset of 15 and a top inset of 10.
		this.rightInset=width-x;
		this.leftInset=left;
		this.bottomInset=height-downY;
		this.topInset=y;
	}
	
	@Override
	public void onDrawStart(){
		// Only buffers marked dirty are re-uploaded, and only when VBOs are in use; colors are
		// checked for null first.
		if(vertices().getPoints().isDirty()&&useVBO())
			updatePointsVBO();
		if(vertices().getNormals().isDirty()&&useVBO())
			updateNormalVBO();
		if(vertices().getUvs().isDirty()&&useVBO())
			updateUvsVBO();
		ColorBuffer colors=vertices().getColors();
		if(colors!=null&&colors.isDirty()&&useVBO())
			updateColorVBO();
	}

	@Override
	public void height(float h) {
		// Width and height setters rebuild the points only, keeping the texture mapping.
		this.mHeight=h;
		updatePoints();
	}

	@Override
	public void width(float w) {
		this.mWidth=w;
		updatePoints();
	}
	
	@Override
	public float width(){
		return this.mWidth;
	}
	
	@Override
	public float height(){
		return this.mHeight;
	}
	
}
