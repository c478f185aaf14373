/*
 * Holds Picture objects in insertion order alongside a counter, and finds the first one flagged as
 * in edit mode; removing a picture first has it delete its graphics.
 */
package com.veldanor.veldanorApp;

import java.util.ArrayList;

//-------------------------------------------
// Group of pictures
//-------------------------------------------

public class Pictures
{
	/**
	 * Raised by each add, lowered by each remove; isEmpty, getCount and the edit-mode scan read
	 * it.
	 */
	private int pictureCount=0;
	private ArrayList<Picture> pictures = new ArrayList<Picture>();
	
	public void addPicture(Picture picture){
		pictures.add(picture);
		pictureCount++; 		
	}
	
	public void removePicture(Picture picture){
	picture.deletePictureGraphics();
	pictures.remove(picture);
	pictureCount--;
	}
	public boolean isEmpty(){
		return (pictureCount<=0);
	}
	
	public int getCount(){
		return pictureCount;
	}
	
	public int getIndex(Picture picture){
		return pictures.indexOf(picture);
	}
	public Picture pictureInEditMode(){
		 Picture editpicture;
		 int idx;
		 
		 if (!pictures.isEmpty()){
			 for (idx=0;idx<pictureCount;idx++){
				 editpicture=pictures.get(idx);
				 // Returns the lowest-index match, so only the first of several editing pictures
				 // is reported.
				 if(editpicture.isInEditMode) return editpicture;				 
			 }
		 }
		 return null;
	}
	
	public boolean isAnyPictureInEditMode(){
		return (pictureInEditMode()==null ? false:true);
	}
	
	public Picture getPicture(int idx){
		return pictures.get(idx);
	}

}
