/*
 * Builds the seven function send units. Each private builder creates one unit from myContext,
 * stores it in mySendUnit and appends it to SendUnitList. AddAllSendUnit runs all seven builders,
 * while GetSendUnit runs the one chosen by a code from 11 to 17 and returns the new unit.
 */
package com.evrovan.bluetooth.output.content;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.Function.SendChargeFast;
import com.evrovan.bluetooth.output.unit.Function.SendChargeNormal;
import com.evrovan.bluetooth.output.unit.Function.SendCloseRead;
import com.evrovan.bluetooth.output.unit.Function.SendCloseSleep;
import com.evrovan.bluetooth.output.unit.Function.SendDefaultSetting;
import com.evrovan.bluetooth.output.unit.Function.SendOpenRead;
import com.evrovan.bluetooth.output.unit.Function.SendStartScaner;
import com.evrovan.bluetooth.output.unit.SendAdapter;

/** 
 * FileName: SendContentFunction.java
 */


public class SendContentFunction extends SendContent
{

	public SendContentFunction(Context context)
	{ 
		super(context);
	} 
	/**
	 *  Add all send content to the sendList
	 */
	@Override
	public void AddAllSendUnit() 
	{
		// This order fixes list positions: the start unit from SendA is index 0 and the
		// normal-charge unit is index 6. Calling this again appends seven more units.
		SendA(); 
		SendCloseSleep();
		SendOpenRead();
		SendCloseRead();
		SendDefaultSetting();
		SendChargeFast();
        SendChargeNormal();
	} 
	@Override
	public SendAdapter GetSendUnit(int which) 
	{
		// Codes 13 and 14 run in the reverse of AddAllSendUnit's order: 13 builds the close-read
		// unit and 14 builds the open-read unit. Code 11 goes to SendA, which builds a
		// SendStartScaner.
		switch(which)
	    {
			case  11:
				SendA();
				break;
			case  12:
				SendCloseSleep();
				break;
			case  13:
				SendCloseRead();
				break;
			case  14:
				SendOpenRead();
				break;
			case  15:
				SendDefaultSetting();
				break;
			case  16:
			    SendChargeFast();
			    break;
			case 17:
			    SendChargeNormal();
			    break; 
	    }

		// An unmatched code, such as 10, builds nothing and returns the last unit made, or null if
		// none has been made yet.
		return mySendUnit;
	 
	}
	
	
	/*****************************************************************************************
	 *  SendStartScaner
	 */
	private void SendA() 
	{  
		mySendUnit = new SendStartScaner(myContext);
		SendUnitList.add(mySendUnit);
	}
	
	/*****************************************************************************************
	 *  SendOpenRead
	 */
	private void SendOpenRead() 
	{  
		mySendUnit = new SendOpenRead(myContext);
		SendUnitList.add(mySendUnit);
	}
	/*****************************************************************************************
	 * SendCloseRead
	 */
	private void SendCloseRead() 
	{  
		mySendUnit = new SendCloseRead(myContext);
		SendUnitList.add(mySendUnit);
	} 
	/*****************************************************************************************
	 *SendCloseSleep
	 */
	private void SendCloseSleep() 
	{  
		mySendUnit = new SendCloseSleep(myContext);
		SendUnitList.add(mySendUnit);
	} 
	/*****************************************************************************************
	 * SendDefaultSetting
	 */
	private void SendDefaultSetting() 
	{  
		mySendUnit = new SendDefaultSetting(myContext);
		SendUnitList.add(mySendUnit);
	}
	
	/*****************************************************************************************
	 * Charge fast
	 */
	private void SendChargeFast() 
	{  
		mySendUnit = new SendChargeFast(myContext);
		SendUnitList.add(mySendUnit);
	}
	
	/*****************************************************************************************
	 * Charge normal
	 */
	private void SendChargeNormal() 
	{  
		mySendUnit = new SendChargeNormal(myContext);
		SendUnitList.add(mySendUnit);
	}
	
}
