/*
 * Builds the scanner configuration send units. Each private builder creates one SendAdapter
 * subclass from myContext, stores it in mySendUnit and appends it to the inherited SendUnitList.
 * AddAllSendUnit fills the list with every setting and symbology unit in one pass. GetSendUnit
 * maps a numeric code to a single builder and returns the unit that builder just made. Both paths
 * append, so the list keeps every unit built by either in call order, and nothing removes entries
 * or checks for duplicates.
 */
package com.evrovan.bluetooth.output.content;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.Config.BluetoothNameHID;
import com.evrovan.bluetooth.output.unit.Config.BluetoothNameSPP;
import com.evrovan.bluetooth.output.unit.Config.PostambleCharacter;
import com.evrovan.bluetooth.output.unit.Config.PreambleCharacter;
import com.evrovan.bluetooth.output.unit.Config.aCode.Codabar;
import com.evrovan.bluetooth.output.unit.Config.aCode.Code128;
import com.evrovan.bluetooth.output.unit.Config.aCode.Code39;
import com.evrovan.bluetooth.output.unit.Config.aCode.Interleaved2of5;
import com.evrovan.bluetooth.output.unit.Config.aCode.UPCEAN;
import com.evrovan.bluetooth.output.unit.Config.aData.Buzzer;
import com.evrovan.bluetooth.output.unit.Config.aData.DecodesBeforeOutput;
import com.evrovan.bluetooth.output.unit.Config.aData.LED;
import com.evrovan.bluetooth.output.unit.Config.aData.NoDecodeTimeOut;
import com.evrovan.bluetooth.output.unit.Config.aData.NoReadOutput;
import com.evrovan.bluetooth.output.unit.Config.aData.OutputMode;
import com.evrovan.bluetooth.output.unit.Config.aData.SleepTime;
import com.evrovan.bluetooth.output.unit.Config.aData.TTR;
import com.evrovan.bluetooth.output.unit.Config.aData.TriggerMode;
import com.evrovan.bluetooth.output.unit.Config.aData.Volume;
import com.evrovan.bluetooth.output.unit.SendAdapter;

/**
 * FileName: SendContentConfig.java 
 */
public class SendContentConfig extends SendContent
{
	public SendContentConfig(Context context)
	{
		super(context);
	} 
	
	@Override
	public void AddAllSendUnit() 
	{
		// Builds nineteen units in this fixed order, fourteen general settings followed by five
		// barcode symbologies, so list index 0 is the SPP name unit and index 18 is the UPCEAN
		// unit. A second call appends another nineteen new units rather than replacing the first
		// ones.
		SPPBluetoothName(); 
		HIDBluetoothName(); 
		PreambleCharacter(); 
		PostambleCharacter(); 
		TriggerMode(); 
		TTR(); 
		NoDecodeTimeOut(); 
		NoReadOutput(); 
		DecodesBeforeOutput();  
		Buzzer(); 
		LED(); 
		OutputMode(); 
		SleepTime(); 
		SetVolume();
		
		// The symbology units go last, matching the 1100 to 1104 code block in GetSendUnit.
		Code39(); 
		Code128(); 
		Codabar();
		Interleaved2of5();
		UPCEAN();
	}
	

	@Override
	public SendAdapter GetSendUnit(int which) 
	{
		// Settings use codes 1001 to 1014 and symbologies use 1100 to 1104. The numbering follows
		// its own order, not the order of AddAllSendUnit, so 1001 is SleepTime although
		// AddAllSendUnit starts with the SPP name. For example, GetSendUnit(1008) builds a Buzzer
		// unit, appends it and returns it.
		switch(which)
		{		
	        case 1001: 
	        	SleepTime();
	        	break;
			case 1002:  
				SPPBluetoothName();
				break; 
			case 1003:  
				HIDBluetoothName();
				break; 
			case 1004:  
				PostambleCharacter();
				break; 
			case 1005:  
				PreambleCharacter();
				break; 
			case 1006: 
				OutputMode();
				break; 
			case 1007: 
				LED();
				break; 
			case 1008: 
				Buzzer();
				break; 
			case 1009: 
				NoReadOutput();
				break; 
            case 1010:
            	TriggerMode();
            	break;
			case 1011:  
				NoDecodeTimeOut();
				break;
			case 1012:  
				TTR();
				break;
			case 1013: 
				DecodesBeforeOutput(); 
				break;
            case 1014: 
                SetVolume();
                break;
			 
			// Barcode symbologies
			case 1100: 
				Code39();
				break;			
			case 1101: 
				Code128();
				break;
 
			case 1102: 
				Codabar();
				break;			
			case 1103: 
				Interleaved2of5();
				break;
			case 1104:
			    UPCEAN();
			    break;
	    }
        // A code with no case changes nothing, so the previous unit is returned again and the list
        // does not grow; before any builder has run this is null.
        return mySendUnit;
			
	}	  
	
	/** 
	 * Bluetooth Name - SPP
	 */ 
	private void SPPBluetoothName()
	{
		// Each builder assigns mySendUnit before appending, which lets GetSendUnit return the unit
		// it just created; every call makes a new object, so repeated calls add distinct entries.
		mySendUnit = new BluetoothNameSPP(myContext);
		SendUnitList.add(mySendUnit);
	}
	
	/** 
	 * Bluetooth Name - HID
	 */ 
	private void HIDBluetoothName()
	{
		mySendUnit = new BluetoothNameHID(myContext);
		SendUnitList.add(mySendUnit);
	}
	
	/** 
	 * Preamble Character
	 */ 
	private void PreambleCharacter()
	{
		mySendUnit = new PreambleCharacter(myContext);
		SendUnitList.add(mySendUnit);
	}

	/** 
	 * PostambleCharacter
	 */ 
	private void PostambleCharacter()
	{
		mySendUnit = new PostambleCharacter(myContext);
		SendUnitList.add(mySendUnit);
	}

	/** 
	 * OutputMode
	 */ 
	private void OutputMode()
	{
		mySendUnit = new OutputMode(myContext);
		SendUnitList.add(mySendUnit);
	}

	/** 
	 * LED
	 */ 
	private void LED()
	{
		mySendUnit = new LED(myContext); 
		SendUnitList.add(mySendUnit);
	}

	/** 
	 * Buzzer
	 */ 
	private void Buzzer()
	{
		mySendUnit = new Buzzer(myContext);
		SendUnitList.add(mySendUnit);
	}

	/** 
	 * NoReadOutput
	 */ 
	private void NoReadOutput()
	{
		mySendUnit = new NoReadOutput(myContext); 
		SendUnitList.add(mySendUnit);
	}

	/** 
	 *  TriggerMode
	 */ 
	private void TriggerMode()
	{
		mySendUnit = new TriggerMode(myContext);
		SendUnitList.add(mySendUnit);
	}

	/** 
	 *  NoDecodeTimeOut
	 */ 
	private void NoDecodeTimeOut()
	{
		mySendUnit = new NoDecodeTimeOut(myContext);
		SendUnitList.add(mySendUnit);
	}
	
	/** 
	 *  TTR
	 */ 
	private void TTR()
	{
		mySendUnit = new TTR(myContext);
		SendUnitList.add(mySendUnit);
	}
	
	/**
	 * Code39
	 */
	private void Code39()
	{
		mySendUnit = new Code39(myContext);
		SendUnitList.add(mySendUnit);
	}
	
    /**
     * Code128
     */
    private void Code128()
    {
        mySendUnit = new Code128(myContext);
        SendUnitList.add(mySendUnit);
    }
    
    /**
     * Codabar
     */
    private void Codabar()
    {
        mySendUnit = new Codabar(myContext);
        SendUnitList.add(mySendUnit);
    }
    
    
    /**
     * Interleaved2of5
     */
    private void Interleaved2of5()
    {
        mySendUnit = new Interleaved2of5(myContext);
        SendUnitList.add(mySendUnit);
    }
    
    /**
     * UPCEAN
     */
    private void UPCEAN()
    {
        mySendUnit = new UPCEAN(myContext);
        SendUnitList.add(mySendUnit);
    }
	
	private void SleepTime()
	{
	    mySendUnit = new SleepTime(myContext);
	    SendUnitList.add(mySendUnit);
	}
	
	private void DecodesBeforeOutput()
	{
	    mySendUnit = new DecodesBeforeOutput(myContext);
	    SendUnitList.add(mySendUnit);
	}
	
	private void SetVolume()
	{
	    // Builds the volume unit; code 1014 reaches it, and it is the last setting added by
	    // AddAllSendUnit.
	    mySendUnit = new Volume(myContext);
	    SendUnitList.add(mySendUnit);
	}
}
