/*
 * Carries nine-patch measurements in texture pixels: the left inset, the right, top and bottom
 * edge positions, and the texture size.
 */
package com.cmcm.gl.engine.c3dengine.scene;

public class Insets{
   float leftInset;
   /**
    * The right and bottom values are positions, not widths; NinePatchQuad subtracts them from the
    * texture size.
    */
   float rightEdge;
   float topEdge;
   float bottomEdge;
   float texWidth;
   float texHeight;
   
   public Insets(float leftInset,float rightEdge,float topEdge,float bottomEdge,float w,float h){
	   this.leftInset=leftInset;
	   this.rightEdge=rightEdge;
	   this.topEdge=topEdge;
	   this.bottomEdge=bottomEdge;
	   this.texWidth=w;
	   this.texHeight=h;
   }

}
