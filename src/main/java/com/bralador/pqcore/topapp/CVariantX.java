/*
 * Holds one value whose live field is chosen by m_nType, and converts it on demand to boolean,
 * int, double or text. The setValue overloads, the constructors, setValueType and copy write the
 * value. clear and initValue reset every field to the type-0 defaults, including the
 * output-parameter flag. Most setters clear only when the type code changes, so a same-type write
 * keeps that flag. Exe-server, object, date and time-span values are stored by reference, while
 * arrays get their own CVarArrayX, filled by copy or attach.
 */
package com.bralador.pqcore.topapp;

import com.bralador.pqbos.script.server.CDataColServer;
import com.bralador.pqbos.script.server.CDataRowServer;
import com.bralador.pqbos.script.server.CDataTableServer;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.topapp.carrayx.CObArrayX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import org.apache.james.mime4j.field.datetime.DateTime;

public class CVariantX extends CObjectX implements  ISerializeX
{
    // Type codes: 0 none, 1 integer/boolean, 2 double, 3 string, 4 exe server,
    // 5 object, 6 array, 9 decimal, 10 date, 11 time span, 12 date and time
    protected int           m_nType         = 0;
    protected int           m_nValue        = 0;
    protected double        m_dValue        = 0.0;        
    /**
     * Decimal value (type 9), stored as a long.
     */
    protected long          m_dcmVal        = 0;
    protected String        m_strValue      = "";

    protected CObjectX       m_objExeServer  = null;
    protected Object         m_objValue      = null;
    protected CVarArrayX     m_arValue   = null;

    /**
     * Shared by types 10 and 12; only the type code decides whether toStringX prints the time.
     */
    protected DateTime    m_DateTime = null;
    protected TimeSpan  m_TimeSpan = null;
    
    /**
     * Marks the value as an output parameter; initValue resets it, so any setter that clears also
     * drops it.
     */
    protected boolean m_bOutputParam = false;

    public int getType() { return m_nType; }

    public void setType(int nType) { m_nType = nType; }

    /**
     * Only types 1, 2, 9 and 3 are boxed, as Integer, Double, Long and String; every other type,
     * dates and arrays included, gives null.
     */
    public Object getValue()
    {
      switch (m_nType)
      {
        case 1:
          return m_nValue;
        case 2:
          return m_dValue;
        case 9:
          return m_dcmVal;
        case 3:
          return m_strValue;
        default:
          return null;
      }
    }
    
    public DateTime  ToDateTime()
    {
        return 10 == m_nType || 12 == m_nType ? 
                m_DateTime : null;
    }
    
    public TimeSpan  ToTimeSpan()
    {
        return 11 == m_nType ? m_TimeSpan : null;   
    }
    
    /**
     * The type code is set before parsing, and only types 1, 3 and 2 store the text. Any other
     * code changes the type but leaves every value field as it was, e.g. setValueType(9, "5")
     * keeps the old m_dcmVal. Nothing is cleared here, so fields of earlier types remain.
     */
    public void setValueType(int nType, String strValue)
    {
        m_nType = nType;
        switch(m_nType)
        {
            case 1:
                m_nValue = TypeX.toInt(strValue);
                break;
            case 3:
                m_strValue = strValue;
                break;
            case 2:
                m_dValue = TypeX.toDouble(strValue);
                break;
            default:
                break;
        }
        
    }     

    public boolean isOutputParam() {
      return m_bOutputParam;
    }

    public void setOutputParam(boolean bOutputParam)
    {
      m_bOutputParam = bOutputParam;
    }    
    
    
    public boolean isExeServer()
    {
        return 4 == m_nType && m_objExeServer != null;
    }

    public boolean isVarArray()
    {
        return 6 == m_nType && m_arValue != null;
    }

    /**
     * Types 1 and 2 are true when non-zero. A string is false only when it is "" or "0", so
     * "false" or " 0" yields true. Every other type, including decimal 9, yields false.
     */
    public boolean toBoolean()
    {
        boolean bReturnValue = false;
        switch( m_nType )
        {
            case 1:
                bReturnValue = ( 0==m_nValue)? false : true;
                break;
            case 2:
                bReturnValue = (0==m_dValue)? false : true;
                break;
            case 3:                
                bReturnValue = !( "".equals(m_strValue ) || "0".equals( m_strValue) );
                break;
            default:
                break; 
        }
        return bReturnValue;
    }

    public int toInt()
    {
        int nReturnValue = 0;
        switch( m_nType )
        {
            case 1:
                nReturnValue = m_nValue;
                break;
            case 2:
                nReturnValue = (int) m_dValue;
                break;
            case 3:
                nReturnValue = (int) TypeX.toDouble(m_strValue);
                break;
            case 9:
                nReturnValue = (int) m_dcmVal;
                break;
            default:
                break; 
        }
        return nReturnValue;
    }

    public double toDouble()
    {
        double dblReturnValue = 0;
        switch( m_nType )
        {
            case 1:
                dblReturnValue = m_nValue;
                break;
            case 2:
                dblReturnValue = m_dValue;
                break;
            case 3:
                dblReturnValue = TypeX.toDouble(m_strValue);
                break;
            case 9:
                dblReturnValue = m_dcmVal;
                break;
            default:
                break; 
        }
        return dblReturnValue;
    }

    /**
     * A null string in type 3 falls through to the empty result, as do type 0 and any unlisted
     * code.
     */
    public String toStringX()
    {
        String strReturnValue = "";
        switch( m_nType )
        {
            case 1:
                strReturnValue = TypeX.toString(m_nValue);
                break;
            case 2:
                strReturnValue = TypeX.toString(m_dValue);
                break;
            case 9:
                strReturnValue = TypeX.toString(m_dcmVal);
                break;
            case 3:
                if( m_strValue != null ) return m_strValue;
                break;
            case 4:
                if( m_objExeServer != null )
                    strReturnValue = fromServersToString();
                break;
            case 5:
                if( m_objValue != null )
                    strReturnValue = String.valueOf(m_objValue);            
                break;
            case 6:
                // Only the first element is shown, cast to CVariantX; an empty or missing array
                // gives "".
                if( m_arValue != null && m_arValue.size()>0 )
                    strReturnValue = ((CVariantX) m_arValue.get( 0 ) ).toStringX();            
                break;
            // %04d and %02d zero-pad each field, so a month of 3 prints as 03 and the date part is
            // always 8 digits for years up to 9999; a null date falls through to "".
            case 10:
                if( m_DateTime == null ) break;
                // Type 10 yields only the date part.
                return String.format("%04d%02d%02d", m_DateTime.getYear(), m_DateTime.getMonth(), m_DateTime.getDay());            // yyyyMMdd
            case 11:         
                if( m_TimeSpan == null) break;
                return m_TimeSpan.toString();
            case 12:
                if( m_DateTime == null ) break;
                // Type 12 includes the time.
                return String.format("%04d%02d%02d%02d%02d%02d", m_DateTime.getYear(), m_DateTime.getMonth(), m_DateTime.getDay(),
                    m_DateTime.getHour(), m_DateTime.getMinute(), m_DateTime.getSecond());        // yyyyMMddHHmmss
            default:
                break;
        }

        return strReturnValue;
    }

    /**
     * Reads cell [0][0] of the data table for the three data-server kinds; any other server object
     * gives "". The table needs at least one row with one cell, or the array access throws.
     */
    public String fromServersToString()
    {
        String strReturnValue = "";
        if( m_objExeServer instanceof CDataTableServer )
            strReturnValue = String.valueOf(((CDataTableServer)m_objExeServer).getDataTable().rowData[0][0]);
        else if (  m_objExeServer instanceof CDataRowServer )
            strReturnValue = String.valueOf(((CDataRowServer) m_objExeServer).getDataTable().rowData[0][0]);
        else if (  m_objExeServer instanceof CDataColServer )
            strReturnValue = String.valueOf(((CDataColServer) m_objExeServer).getDataTable().rowData[0][0]);
        
        return strReturnValue;
    }

    public CObjectX toExeServer()
    {
        return m_objExeServer;
    }

    public Object toObject()
    {
        return m_objValue;
    }

    public CVarArrayX toArray()
    {
      return m_arValue;
    }

    /**
     * Fills arReturnValue only when this holds an array. It returns true on both paths, so the
     * result does not tell whether anything was copied.
     */
    public boolean toStringArray(CStringArray arReturnValue)
    {
        if (!isVarArray() || m_arValue == null)
            return true;

        m_arValue.getStringArrayX(arReturnValue);
        return true;
    }    
    
    /**
     * Same pattern as toStringArray, for object arrays.
     */
    public boolean toObArrayX(CObArrayX arReturnValue)
    {
        if (!isVarArray() || m_arValue == null)
            return true;

        m_arValue.getObArrayX(arReturnValue);
        return true;
    }
    
    /**
     * Clears only when switching from another type, so rewriting a type-1 value keeps
     * m_bOutputParam; the boolean is stored through TypeX.toInt.
     */
    public void setValue(boolean bValue)
    {
        if( 1 != m_nType ) clear();

        m_nType = 1;
        m_nValue = TypeX.toInt(bValue);
    }
    public void setValue(int nValue)
    {
        if ( 1 != m_nType )  clear();

        m_nType = 1;
        m_nValue = nValue;
    }

    /**
     * A long becomes type 9 (decimal), not type 1.
     */
    public void setValue(long nValue)
    {
        if ( 9 != m_nType )  clear();

        m_nType = 9;
        m_dcmVal = nValue;
    }

    
    /**
     * The float widens to double, so 0.1f is stored as its float approximation
     * 0.10000000149011612, not 0.1.
     */
    public void setValue(float fValue)
    {
        if ( 2 != m_nType )  clear();

        m_nType = 2;
        m_dValue = fValue;
    }    
    
    public void setValue(double dValue)
    {
        if ( 2 != m_nType )  clear();

        m_nType = 2;
        m_dValue = dValue;
    }

    public void setValue(String strValue)
    {
        if ( 3 != m_nType )  clear();

        m_nType = 3;
        m_strValue = strValue;
    }
    
    public boolean isStringChar()
   {
       return m_nType == 3;
   }

    /**
     * Always clears, even from type 4. Overloads are chosen by compile-time type: a CObjectX
     * reference lands here as type 4, the same object held in an Object variable goes to the
     * type-5 setter, and a CVariantX argument goes to the copy overload.
     */
    public void setValue(CObjectX objExeServer)
    {
        clear();

        m_nType = 4;
        m_objExeServer = objExeServer;
    }

    public void setValue(Object objValue)
    {
        clear();

        m_nType = 5;
        m_objValue = objValue;
    }

    /**
     * clear resets the type to 0, so makeVarArray then always builds a new empty array to receive
     * the copy; a null argument leaves this as type 0.
     */
    public void setValue(CVarArrayX arValue)
    {
        clear();
        if( null == arValue) return;
        if (!makeVarArray()) return;

        if( null != m_arValue)
            m_arValue.copy(arValue, true);
    }
    
    /**
     * No clear up front: makeVarArray keeps an existing array and attaches into it, otherwise it
     * clears and creates one.
     */
    public void setValue(CStringArray arValue)
    {                
        if (!makeVarArray()) return;

        if( null != m_arValue)
            m_arValue.attach(arValue);
        
    }
    
    public void setValue(CObArrayX arValue)
    {
        if (!makeVarArray()) return;
        
        if( null != m_arValue)
            m_arValue.attach(arValue);
        
    }    
               
    public void setValue(CVariantX objValue)
    {
        copy(objValue);
    }
    
    /**
     * A plain DateTime becomes type 12, with the time; setValueDate gives type 10.
     */
    public void  setValue(DateTime dateTime)
    {
        if ( 12 != m_nType )  clear();

        m_nType = 12;
        m_DateTime = dateTime;
    }
    
    public void  setValueDate(DateTime dateTime)
    {
        if ( 10 != m_nType )  clear();

        m_nType = 10;
        m_DateTime = dateTime;
    }    
    
    public void setValue(TimeSpan timeSpan)
    {
        if ( 11 != m_nType )  clear();

        m_nType = 11;
        m_TimeSpan = timeSpan;
    }    
    
    /** 기본 생성자  */
    public CVariantX(){}

    public CVariantX(boolean bValue)
    {
        m_nType = 1;
        m_nValue = TypeX.toInt(bValue);
    }
    
    public CVariantX(int nValue)
    {
        m_nType = 1;
        m_nValue = nValue;
    }
    
    public CVariantX(String strValue)
    {
        initValue();
        m_nType = 3;
        m_strValue = strValue;        
    }

    /**
     * Produces type 12 through setValue(DateTime).
     */
    public CVariantX(DateTime datetime)
    {
        initValue();
        setValue(datetime);
    }
    
    public CVariantX(double dValue)
    {
        m_nType = 2;
        m_dValue = dValue;
    }

    public CVariantX(float fValue)
    {
        m_nType = 2;
        m_dValue = fValue;
    }    
    
    /**
     * A null source leaves the new object as type 0, since copy returns early.
     */
    public CVariantX(CVariantX objValue)
    {
        copy(objValue);
    }

    public CVariantX(CObjectX objExeServer)
    {
        initValue();
        m_nType = 4;
        m_objExeServer = objExeServer;
    }

    public CVariantX(Object objValue)
    {
        m_nType = 5;
        m_objValue = objValue;
    }

    public CVariantX(CVarArrayX arValue)
    {
        setValue(arValue);
    }
    
    public CVariantX(CObArrayX arValue)
    {
        setValue(arValue);
    }
    
    public CVariantX(CStringArray arValue)
    {
        setValue(arValue);
    }
    
    /**
     * Reuses the current array when already type 6; otherwise clears and creates an empty one. It
     * returns true on every path, so callers' failure checks never trigger.
     */
    public boolean makeVarArray()
    {
        if( 6 == m_nType && m_arValue != null ) return true; 
        else clear();
        
        m_nType = 6;
        m_arValue = new CVarArrayX();
        return true;
    }    

    /**
     * Returns null and changes nothing for a null source. Self-copy skips clear so the fields
     * being read are not wiped first. Type 3 goes through toStringX, so a null source string
     * becomes "". Types 4, 5, 10, 11 and 12 share the source's reference, while type 6 fills this
     * object's own array.
     */
    public CVariantX copy(CVariantX objValue)
    {
        if( objValue == null ) return null;

        if( this!=objValue ) clear();

        m_nType = objValue.getType();

        switch (m_nType)
        {
            case 1:
                m_nValue = objValue.toInt();
                break;
            case 2:
                m_dValue = objValue.toDouble();
                break;
            case 9:
                m_dcmVal = objValue.m_dcmVal;
                break;
            case 3:
                m_strValue = objValue.toStringX();
                break;
            case 4:
                m_objExeServer = objValue.toExeServer();
                break;
            case 5:
                m_objValue = objValue.toObject();
                break;
                
            case 6:
                if (!makeVarArray()) break;
                
                if( m_arValue != null )
                    m_arValue.copy(objValue.toArray(), true);
                break;
            case 10:
            case 12:
                m_DateTime = objValue.m_DateTime;
                break;
            case 11:
                m_TimeSpan = objValue.m_TimeSpan;
                break;
            default:
                break;
        }

        return this;
    }

    /**
     * Type 0 returns at once without running initValue. For an array, removeAll runs on the held
     * CVarArrayX before the reference is dropped, so a caller that kept it from toArray still
     * holds that same object afterward.
     */
    public void clear()
    {
        if( 0 == m_nType ) return;

        switch (m_nType)
        {
            case 4:
                if (isExeServer())
                {
                    m_objExeServer = null;
                }
                break;
            case 6:
                if (isVarArray())
                {
                   m_arValue.removeAll();
                   m_arValue = null;
                   
                }
                break;
            default:
                break;
        }
        initValue();
    }
 
    /**
     * Resets every field, including the output-parameter flag, to the same defaults as the field
     * initializers.
     */
    public void initValue()
    {
        m_nType = 0;
        m_nValue = 0;
        m_dValue = 0.0;
        m_dcmVal = 0;
        m_strValue = "";
        m_objExeServer =null;
        m_objValue = null;
        m_arValue = null;
        m_DateTime= null;
        m_TimeSpan = null;
        m_bOutputParam = false;
    }
    
    @Override
    public void serialize(CArchiveX pAr) throws PQSerializeException 
    {        
        // Nothing is serialized.
    }
}
