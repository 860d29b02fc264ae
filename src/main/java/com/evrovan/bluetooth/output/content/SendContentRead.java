/*
 * Builds the five read send units. Each builder makes one unit, sets mySendUnit and appends it to
 * SendUnitList. AddAllSendUnit adds all five in order, and GetSendUnit builds one by a code from
 * 101 to 105 and returns it.
 */
package com.evrovan.bluetooth.output.content;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.Read.ReadBattery;
import com.evrovan.bluetooth.output.unit.Read.ReadChargeState;
import com.evrovan.bluetooth.output.unit.Read.ReadVersion;
import com.evrovan.bluetooth.output.unit.Read.SendArithmetic;
import com.evrovan.bluetooth.output.unit.Read.SendScanerID;
import com.evrovan.bluetooth.output.unit.SendAdapter;

/** 
 * FileName: SendContentRead.java 
 */ 

public class SendContentRead extends SendContent
{

	public SendContentRead(Context context) 
	{
		super(context);
	} 
	@Override
	public void AddAllSendUnit() 
	{ 
		Arithmetic();
		ScanerID();
		ReadBattery();
		ReadVersion();
		ReadCharge();
	}
	@Override
	public SendAdapter GetSendUnit(int which) 
	{
		  
		switch(which)
		{
			case  101: 
				Arithmetic();
				break; 
			case  102: 
				ScanerID();
				break; 
			 
			case 103:
				ReadBattery();
				break;
			case 104:
				ReadVersion();
				break;
			case 105:
			    ReadCharge();
			    break; 
		} 
		// Codes outside 101 to 105 build nothing and return the previous unit, or null if none
		// exists yet.
		return mySendUnit ; 
	}   
	 
	private void Arithmetic()
	{
		mySendUnit = new SendArithmetic(myContext);
		SendUnitList.add(mySendUnit);
	}

	private void ScanerID()
	{
		mySendUnit = new SendScanerID(myContext);
		SendUnitList.add(mySendUnit);
	}
	private void ReadBattery()
    {
        mySendUnit = new ReadBattery(myContext);
        SendUnitList.add(mySendUnit);
    }
	private void ReadVersion()
    {
        mySendUnit = new ReadVersion(myContext);
        SendUnitList.add(mySendUnit);
    }
	private void ReadCharge()
	{
	    // Code 105 reaches this builder, which makes a ReadChargeState unit.
	    mySendUnit = new ReadChargeState(myContext);
        SendUnitList.add(mySendUnit);
	}
}
