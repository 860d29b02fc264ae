/*
 * Base for groups of send units: the subclasses here build SendAdapter objects from the stored
 * Context, append them to SendUnitList and leave the newest in mySendUnit, which GetSendUnit
 * returns.
 */
package com.evrovan.bluetooth.output.content;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

import java.util.ArrayList;

public abstract class  SendContent
{ 
    protected Context          myContext;
    protected ArrayList<SendAdapter> SendUnitList = new ArrayList<SendAdapter>();

	public SendContent(Context context)
	{  
		myContext = context;
	} 
	
	public abstract void AddAllSendUnit();	 
	public abstract SendAdapter GetSendUnit(int which);
    
	/**
	 *  Function: getSendUnitList 
	 * @return
	 * SendUnit List
	 */
	public ArrayList<SendAdapter> getSendUnitList() 
	{
		return  SendUnitList;
	}
	
	protected SendAdapter   mySendUnit;  
}
