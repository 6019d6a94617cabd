/*
 * Holds what the app knows about one lock during a Bluetooth session. That covers identity (tag,
 * key, name, MAC, serial and hardware strings), sensed status (door, cover and tongue position,
 * auto/manual mode, battery, temperature), the pending command and the state of a lock/unlock
 * request. Setters are fed as readings arrive. setKey and setTag then run check(), which judges
 * the collected state against the rule for the current command. SettonguePos moves a pending
 * request to succWait. Time-window access comes from a latch record that SetName loads from the
 * database.
 */
package com.welbelix.cleverlock.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.welbelix.cleverlok.MainSmartLockActivity;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.klitron.modbus.Modbus;
import com.welbelix.lib.CryptLib;
import com.welbelix.utils.Log;

import java.sql.Timestamp;

public class KlitronController {
 private LatchListItem latchItem;
 private Timestamp timestamp;
 private int rssi;
 public boolean setTimeByServer=false;
 /**
  * Set true by SettonguePos when the tongue moves Back to Front, Front to Back or Middle to Back;
  * reset() does not clear it.
  */
 private boolean commadopenCompleted=false;
 private boolean HistoryCompleted=true;
 public String mManufacturer="";
 public String mHardwareRev="",mFwRev="",mSwRev="",mSerialNo="";
 public String mBatteryPercent="";

 public String mModelNumber="";
 public String settingSerialNumber="";
 public String settingTag="",settingKey="",settingCloudid="",settingHardware="";

  /**
   * Picks the rule check() applies; any command other than pairing, Open or setKlitron makes
   * check() and GetDeficiency report nothing.
   */
  private KlitronShellService.TCommand command = KlitronShellService.TCommand.nothing;
 public String Hardware="";
 /**
  * Expected tag and key from the constructor, trimmed, against which the values read from the
  * device are compared.
  */
 private String oTag="",oKey="";
 private String Tag="",Key="",klitronID="",macAddress="",Name="";
 private TautoManual autoManual=TautoManual.unknow;
 private TtonguePos tonguePos=TtonguePos.unknow;
 /**
  * SendCommandAndWait sets a pending request such as lockWait or unlockWait, SettonguePos promotes
  * a matching one to succWait, and StopWait or resetWait return it to noWait.
  */
 private TwaitforAns waitforAns=TwaitforAns.noWait;
 private  TDoorPos doorpos=TDoorPos.unknow;
 private double  BatteryLeveleV=0;
 /**
  * Starts at absolute zero in Celsius until setTemp supplies a reading; reset() leaves it as is.
  */
 private double Temp=-273.15;
 private  int blockDiscconect=0;
 /**
  * Set by sethasHistory and cleared by reset(); checkopen requires exactly 3 when called from
  * check().
  */
 private byte ContinHistrory;
 private int instcode=-1;
 private boolean speecheones;
 public boolean CheckUser;
 private TDoorPos coverpos=TDoorPos.unknow;
 private BluetoothDevice deviceToConnect;

 /**
  * Last time passed to hasAccess, reused by hasAccessOncurTime.
  */
 private long curtime=0;
 public Modbus modbus=new Modbus();
 private byte [] secureBytes;
  /**
   * A null tag or key leaves the matching expected value as an empty string.
   */
  public KlitronController(BluetoothDevice F_deviceToConnect,KlitronShellService.TCommand F_command,String F_oTag,String F_oKey)
  {
      deviceToConnect= F_deviceToConnect;
      command=F_command;
      if (F_oTag!=null) oTag=F_oTag.trim();
      if (F_oKey!=null) oKey=F_oKey.trim();
  }

 protected void finalize() throws Throwable
 {
 	super.finalize();
 }
  public void setHistoryCompleted(){HistoryCompleted=true;}
  /**
   * Returns the session readings to unknown so check() rejects until fresh values arrive; Tag,
   * Key, name, latch record, cover position, temperature and commadopenCompleted are kept.
   */
  public void reset()
  {
     setTimeByServer=false;
     command=KlitronShellService.TCommand.nothing;
     autoManual=TautoManual.unknow;
     tonguePos=TtonguePos.unknow;
     waitforAns=TwaitforAns.noWait;
     doorpos=TDoorPos.unknow;
     BatteryLeveleV=0;
     CheckUser=false;
     speecheones=false;
     ContinHistrory=0;
     timestamp=null;
     rssi=0;
      if (modbus != null)
          modbus.reset();
  }

    /**
     * Encrypts with passwordCrypt, or with oKey when passwordCrypt is null or empty, then decrypts
     * once more. An exception is printed and the method returns null if it came before encryption
     * finished, or the encrypted bytes if it came later.
     */
    private byte[] crypt(byte[] secureBytes,String passwordCrypt)
    {
        byte[] encryptedText = null;

        try
        {
            // encrypting
            CryptLib _crypt = new CryptLib();

            if ((passwordCrypt == null) || (passwordCrypt.length() == 0)) {
                passwordCrypt = Key;
                encryptedText = _crypt.encryptByte(secureBytes,oKey);
            } else {
                encryptedText =_crypt.encryptByte(secureBytes,passwordCrypt);
            }

            // decrypting
            String plainText = _crypt.decrypt(encryptedText,
                    passwordCrypt);

            // round-trip comparison; the result is not used
            plainText.equals(secureBytes);
        } catch ( Exception e){
            e.printStackTrace();
        }
        return encryptedText;
    }


    public void setSecureBytes(byte [] sdata) {secureBytes=sdata; }
    /**
     * Passes an empty password, so crypt falls back to oKey.
     */
    public byte[] getSecureBytes() {
        return crypt(secureBytes,"");
    }

    public byte[] getSecureBytes(String passwordCrypt) {
        return crypt(secureBytes,passwordCrypt);
    }

    public void SetRssi(int F_rssi){rssi=F_rssi;}
    public int getRssi() {return rssi;}

  public Timestamp getTimestamp(){return timestamp;};
  public void SetTimestamp(Timestamp _timestamp){timestamp=_timestamp;};

  public double getTemp(){return Temp;}
  public void setTemp(double F_Temp){Temp=F_Temp;}

    public double getbatteryLevel(){return BatteryLeveleV;}
  public void setBatteryLevel(double F_bat){BatteryLeveleV=F_bat;}

    public String getklitronID(){
          return klitronID;
    }

    public void SetklitronID(String F_klitronID){klitronID=F_klitronID;}

    public void setDoorPos(TDoorPos F_doorpos){doorpos=F_doorpos;}
    public void setCoverPos(TDoorPos F_coverpos){coverpos=F_coverpos;}
    /**
     * Only Opend counts as open; an unknown cover position reads as not open.
     */
    public Boolean coverisopen(){return coverpos==TDoorPos.Opend;}
    public TDoorPos coverpos(){return coverpos;}

    public void SendCommandAndWait(TwaitforAns F_waitforAns){waitforAns=F_waitforAns;}
    public void StopWait(){waitforAns=TwaitforAns.noWait;}
    public TwaitforAns Waiting(){return waitforAns;};

    public void setexecuted(){ waitforAns=TwaitforAns.executed;};
    public String GetName(){return Name;};
    public TtonguePos GettonguePos(){return tonguePos;};
    public TautoManual GetAutoManual(){return autoManual;};

   public String GetMacAddress(){return macAddress;};
   public void SetMacAddress(String F_MacAddress){macAddress=F_MacAddress;};
   /**
    * A non-empty name reloads the latch record that hasAccess depends on; null or empty keeps the
    * record already loaded.
    */
   public void SetName(String F_Name){
       Name=F_Name;
       if(F_Name!=null && F_Name.length()>0)
           latchItem=getLatch();
   };

    private LatchListItem getLatch()
    {
        // Needs MainSmartLockActivity.getInstance() to be available, since the data source is
        // opened on it.
        LatchesDataSource ds= new LatchesDataSource(MainSmartLockActivity.getInstance());
        ds.open();
        latchItem=ds.getLatch(Name);
        ds.close();

        return  latchItem;
    }

    /**
     * False while no latch record is loaded; otherwise the record decides whether the time is in
     * range.
     */
    public boolean hasAccess(long _curtime)
    {
        curtime=_curtime;
        return hasAccessOncurTime();
    }
    public boolean hasAccessOncurTime()
    {
        if( latchItem !=null)
            return latchItem.isTimeInRange( curtime);
        else
            return false;
    }


    public String GetTag(){return Tag;};
    public String GetoTag(){return oTag;};
    public String GetKey(){return Key;};
    public Boolean checkOpen(){return checkopen(false);};
    /**
     * Runs after every setKey and setTag, so the answer reflects whichever of tag and key have
     * arrived so far.
     */
    public Boolean check()
    {
        Boolean ret=false;
        switch (command)
        {
            case pairing:
                ret=CheckPairing();
                break;
            case Open:
                ret=checkopen(true);
                break;
            case setKlitron:
                    ret=checksetting();
                break;
        }
         return ret;
    }

    /**
     * Key and tag must match the setting values ignoring case and the constructor values exactly.
     * Serial number and hardware revision must match the settings. For example Key "ab" passes
     * settingKey "AB" but fails against oKey "AB".
     */
    private Boolean checksetting()
    {
        if ((Key==null) || Key.length()==0)	return false;
        if (!settingKey.equalsIgnoreCase(Key)) return  false;
         if ((Tag==null) || Tag.length()==0) return false;
        if (!settingTag.equalsIgnoreCase(Tag)) return false;
        if (!oKey.equals(Key)) return false;
        if (!oTag.equals(Tag)) return false;
        if (!mSerialNo.equalsIgnoreCase(settingSerialNumber)) return false;
        if (mHardwareRev==null ) return false;
        if (mHardwareRev.isEmpty() ) return false;
        if (!mHardwareRev.equalsIgnoreCase(settingHardware)) return false;
        return  true;
    }

  /**
   * m is true when reached through check() for an Open command, which also demands history flag 3;
   * checkOpen passes false to skip that test. A missing timestamp is only logged.
   */
  private Boolean checkopen(Boolean m)
    {
        if ((ContinHistrory!=3) && (m))
        {
            Log.d("check rejection ","History ");
            return false;
        }
        if (timestamp==null)
        {
            Log.d("check rejection ","timestamp (not used) ");
        }
        if (doorpos== TDoorPos.unknow)
        {
            Log.d("check rejection ","door POS ");
            return false;
        }
        // Past the unknown check, both branches speak the door's position and show a notification,
        // so every call that gets here announces.
        if (doorpos== TDoorPos.Opend) {
            MainSmartLockActivity.getInstance().speechTheDoorIsOpen();
            MainSmartLockActivity.getInstance().ShowNotification("The door is open", new String[0]);
            return false;
        }
        else
          {
            MainSmartLockActivity.getInstance().speechTheDoorIsClosed();
              MainSmartLockActivity.getInstance().ShowNotification("The door is close", new String[0]);
         }
        if (autoManual== TautoManual.unknow)
        {
            Log.d("check rejection ","auto manual ");
            return false;
        }
        if (tonguePos== TtonguePos.unknow)
        {
            Log.d("check rejection ","tongue Pos ");
            return false;
        }
      // Lock or unlock is announced only after SettonguePos confirmed the requested move, and the
      // tongue position picks the message; Middle announces nothing.
      if (waitforAns== TwaitforAns.succWait)
        {
           switch (tonguePos)
            {
               case Back:
                   MainSmartLockActivity.getInstance().speechNowUnlock();
                   MainSmartLockActivity.getInstance().ShowNotification("The door is unlock", new String[0]);
                   break;
               case Front:
                   MainSmartLockActivity.getInstance().speechNowLock();
                   MainSmartLockActivity.getInstance().ShowNotification("The door is lock", new String[0]);
                   break;

           }
        }
      else
           if (!speecheones)
          {
              speecheones=true;
          	}


         Log.d("check rejection ","NOT rejection");
        return true;
    }

  
    private Boolean CheckPairing()
    {
        // Both sides are trimmed and compared ignoring case, so tag "AB " matches "ab".
        if (oTag.trim().equalsIgnoreCase(Tag.trim()) && oKey.trim().equalsIgnoreCase(Key.trim()))
            return  true;
        else
            return false;
    }
    public String getoKey(){return  oKey;};
    /**
     * F_Key must not be null, since it is trimmed before storing.
     */
    public Boolean setKey(String F_Key){Key=F_Key.trim();return check();}
    public boolean setTag(String F_Tag){Tag=F_Tag.trim();return check();}
    public void SetAutoManual(TautoManual F_autoManual){autoManual=F_autoManual;}
    public boolean getCommadopenCompleted(){return  commadopenCompleted;};
    /**
     * First compares the old and new position to flag a finished open move, then stores the new
     * one. While a request is pending, Back is accepted only for unlockWait and Front only for
     * lockWait, each promoting to succWait. For example lockWait plus Back returns false with Back
     * already stored. Middle or unknown keeps the wait state and returns true.
     */
    public boolean  SettonguePos(TtonguePos F_tonguePos)
    {
        switch (tonguePos)
        {
            case Back:
                if (F_tonguePos==TtonguePos.Front)
                    commadopenCompleted=true;
                break;
            case Front:
                if (F_tonguePos==TtonguePos.Back)
                    commadopenCompleted=true;
                break;
            case Middle:
                if (F_tonguePos==TtonguePos.Back)
                    commadopenCompleted=true;
                break;
            case unknow:
                tonguePos=F_tonguePos;
                break;
        }


        tonguePos=F_tonguePos;
        if (waitforAns!= TwaitforAns.noWait)
        {
            switch (F_tonguePos)
            {
                case Back:
                    if  (waitforAns!= TwaitforAns.unlockWait)
                        return false;
                    waitforAns= TwaitforAns.succWait;
                    break;
                case Front:
                    if  (waitforAns!= TwaitforAns.lockWait)
                        return false;
                    waitforAns= TwaitforAns.succWait;
                    break;

            }
         }
        return true;
    }

    public void Delay()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);

    }

    public enum TautoManual
    {
        unknow,Auto,Manual
    }
    public enum TDoorPos {unknow,Closed,Opend}
    public enum TtonguePos {unknow,Front,Back,Middle}
    public enum TwaitforAns {noWait,lockWait,unlockWait,infoWait,succWait,settingWait,executed}

    /**
     * For an Open command, names the status readings still unknown; an empty string means nothing
     * is missing or the command is not Open.
     */
    public String GetDeficiency()
    {
        String ret="";
        switch (command)
        {
            case Open:

                if (TautoManual.unknow==autoManual)
                {
                    ret+=ret+"autoManual, ";
                }
                if (tonguePos== TtonguePos.unknow)
                {
                    ret+="tonguePos ";
                }
                break;
        }
        return ret;
    }
    public void setCommand(KlitronShellService.TCommand command)
    {
        this.command = command;
    }

    public void sethasHistory(byte b) {
        ContinHistrory=b;
    }

    public byte gethasHistorty() {
        return ContinHistrory;
    }
    public void blockDiscconectPlus() {
        blockDiscconect++;
    }

    public void blockDiscconectMinor() {
        blockDiscconect--;
    }

    public void setInstCode(int instcode) {
        this.instcode=instcode;
    }
    public int getInstCode() {
        return this.instcode;
    }

    /**
     * Any second byte outside 1..5 is replaced by 4 in the caller's array before it goes to
     * modbus; for example 0 or 7 becomes 4 and 3 stays. The array needs at least two bytes.
     */
    public void setmodbusRS485Data(byte[] results) {

        if (results[1]>5 ||results[1]<1)
            results[1]=4;

        modbus.setRS485data(results);
    }

    public Modbus getModbus() {
        return modbus;
    }

    public void setModbusAddress(byte value) {
        modbus.setAddress(value);
    }

    public void resetWait() {
        waitforAns= TwaitforAns.noWait;
    }

    public void setHardware(String hardware)
    {
     Hardware=hardware;
    }

}
