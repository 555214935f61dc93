package com.vellatra.jdaf.global;

import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.paramencryption.JDAFParamEncrypter;
import com.vellatra.jdaf.paramencryption.ParamEncrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class Parameters
{
   private static final String COMMENT="comment";
   private static final String READONLY="readonly";
   private static final String HIDDEN="hidden";
   private static final String ENCRYPTED="encrypted";
   private static final String NAME="name";
   private static final String PARAM="param";
   private static final JdafLogger logger=new JdafLogger(Parameters.class);
   private static final String MISSING="<!-- MISSING -->";

   private Properties used = new Properties();
   private Properties values = new Properties();
   private Properties defaults = new Properties();
   private Properties hidden = new Properties();
   private Properties readonly = new Properties();
   private Properties encrypted = new Properties();
   private Properties ciphertext = new Properties();
   private Properties comment = new Properties();
   private Properties source = new Properties();

   private DefaultEnvironment defaultEnv=null;
   private String oldFilename=null;
   private long oldLastModified=0;

   public Parameters()
   {
   }

   public Parameters(String filename) throws Exception
   {
      loadFromXMLFile(filename);
   }

   public void clear()
   {
      used = new Properties();
      values = new Properties();
      comment = new Properties();
      source = new Properties();
      readonly = new Properties();
      encrypted = new Properties();
      hidden = new Properties();
      defaults = new Properties();
      ciphertext = new Properties();
      oldLastModified=0;
   }

   protected void println(String s)
   {
      logger.info(s);
   }

   public boolean isDefined(String name)
   {
      return getStringValue(name)!=null;
   }


   /**
    * @param name The name of the parameter
    * @return The current value of the parameter
    */
   public String getStringValue(String name)
   {
      if (nameNotValid(name))
      {
         return null;
      }

      name=name.toLowerCase();

      String value= used.getProperty(name);
      if (value==null || value.equalsIgnoreCase(MISSING))
      {
         prepareName(name);
         value= used.getProperty(name);
      }
      if (value!=null && value.equalsIgnoreCase(MISSING)) return null;
      else if (value!=null) return value.trim();
      else return null;
   }

   private boolean nameNotValid(String name)
   {
       return (name==null
            || name.trim().length() < 1
            || name.indexOf(" ") > -1
            || name.indexOf(":") > -1
            || name.indexOf("<") > -1
        || name.indexOf("[") > -1
        || name.indexOf("(") > -1
        || name.indexOf("{") > -1
   );
   }


   /**
    Calculates which value this parameter should have.
    */
   public void prepareName(String name)
   {
      if (nameNotValid(name))
      {
         logger.error("Invalid parameter name '"+name+"'");
         return;
      }

      name=name.toLowerCase();

      used.remove(name);

      String value=null;


      if (value==null)
      {
         value=System.getProperty(name);
         if (value==null)
         {
            value=System.getProperty(name.trim().toUpperCase());
         }
      }

      if (value==null || value.equalsIgnoreCase(MISSING))
      {
         if (defaultEnv!=null)
         {
            value=defaultEnv.getProperty(name);
            String n=name.replace('.','_');
            if (value==null)
            {
               value=defaultEnv.getProperty(n);
            }
            if (value==null)
            {
               value=defaultEnv.getProperty(n.toUpperCase());
            }
         }

      }

      if (value==null || value.equalsIgnoreCase(MISSING))
      {
         value=values.getProperty(name);
      }

      if (value==null || value.equalsIgnoreCase(MISSING))
      {
         value=defaults.getProperty(name);
      }


      if (value!=null)
      {
         used.setProperty(name,value);
      }
      else
      {
         used.setProperty(name,MISSING);
      }
   }


   /**
    * @param name The name of the parameter
    * @param value The value for the parameter
    */
   public void setStringValue(String name,String value)
   {
      if (nameNotValid(name))
      {
         return;
      }

      name=name.toLowerCase();

      if (name!=null && value!=null)
      {
         values.setProperty(name,value.trim());
         prepareName(name);
      }
   }


   /**
    * @param name The name of the parameter
    * @return The current value of the parameter as a long value
    */
   public long getLongValue(String name)
   {
      return toLong(getStringValue(name));
   }

   public long toLong(String s)
   {
      if (s!=null)
      {
         return Long.parseLong(s);
      }
      return Long.MIN_VALUE;
   }

   /**
    * @param name The name of the parameter
    * @return The current value of the parameter as a boolean value
    */
   public boolean getBooleanValue(String name)
   {
      return toBoolean(getStringValue(name));
   }

   public boolean toBoolean(String s)
   {
      if (s!=null)
      {
          return s.trim().equalsIgnoreCase("true");
      }
      return false;
   }


   /**
    * @param name The name of the parameter
    * @param value The default value of the parameter
    */
   public void setDefault(String name,String value)
   {
      if (nameNotValid(name))
      {
         return;
      }

      name=name.toLowerCase();

      if (value==null)
      {
         defaults.remove(name);
      }
      else
      {
         defaults.setProperty(name,value.trim());
      }
      prepareName(name);
   }

   /** Returns true if the current value of a parameter is the same as the default value */
   public boolean isDefault(String name)
   {
      if (nameNotValid(name))
      {
         return false;
      }

      name=name.toLowerCase();

      String s1=getStringValue(name);
      String s2=defaults.getProperty(name);
      if (s1==null)
      {
         if (s2==null) return true;
         else return false;
      }
      if (s2==null)  return false;
      return s1.equalsIgnoreCase(s2);
   }


   public void   setHidden(String name)
   {
      setHidden(name,true);
   }

   public void setHidden(String name,boolean h)
   {
      if (nameNotValid(name))
      {
         return;
      }
      name=name.toLowerCase();
      hidden.setProperty(name,""+h);
   }

   public boolean isHidden(String name)
   {
      if (nameNotValid(name))
      {
         return false;
      }

      name=name.toLowerCase();


      String s=hidden.getProperty(name);
      return s!=null && s.equalsIgnoreCase(""+true);
   }


   public void setReadonly(String name)
   {
      setReadonly(name,true);
   }

   public void setReadonly(String name,boolean h)
   {
      if (nameNotValid(name))
      {
         return;
      }
      name=name.toLowerCase();
      readonly.setProperty(name,""+h);
   }

   public boolean isReadonly(String name)
   {
       if (nameNotValid(name))
       {
          return false;
       }

       String s= readonly.getProperty(name.toLowerCase());
       return s!=null && s.equalsIgnoreCase(""+true);
   }


   public void setEncrypted(String name)
   {
      setEncrypted(name,true);
   }

   public void setEncrypted(String name,boolean enc)
   {
      if (nameNotValid(name))
      {
         return;
      }
      name=name.toLowerCase();
      encrypted.setProperty(name,""+enc);
   }

   public boolean isEncrypted(String name)
   {
       if (nameNotValid(name))
       {
          return false;
       }

       String s=encrypted.getProperty(name.toLowerCase());
       return s!=null && s.equalsIgnoreCase(""+true);
   }


   public void setCiphertext(String name,String value)
   {
      if (nameNotValid(name))
      {
         return;
      }

      name=name.toLowerCase();

      ciphertext.setProperty(name,value);
   }

   public String getCiphertext(String name)
   {
       return ciphertext.getProperty(name);
   }


   public void setComment(String name,String comm)
   {
      if (nameNotValid(name))
      {
         return;
      }

      comment.setProperty(name,comm);
   }

   public String getComment(String name)
   {
       return comment.getProperty(name);
   }


   public void setSource(String name,String src)
   {
      if (nameNotValid(name))
      {
         return;
      }

      source.setProperty(name,src);
   }

   public String getSource(String key)
   {
       return source.getProperty(key);
   }

/**
 * Sets whether or not OS environment variables will be used in place 
 * of a parameter (if it exists) when the value of a parameter is requested
 * (i.e. as a fallback to pulling values from a parameter file). By default
 * this function is off
 * 
 * @param use True to use OS environment variables, false otherwise
 */
   public void useEnvironment(boolean use)
   {
      if (use && defaultEnv==null)
      {
         try
         {
            defaultEnv=DefaultEnvironment.getInstance();
            // The names known so far stay known, with their values worked out again
            for (Object name : new Vector(used.keySet())) prepareName((String) name);
         }
         catch (Exception e)
         {
            logger.error("Error loading OS environment variables: "+e.getMessage());
         }
      }
      else if (!use)
      {
         defaultEnv=null;
         for (Object name : new Vector(used.keySet())) prepareName((String) name);
      }
   }

   public Iterator getParameterNames()
   {
      return getSortedIterator();
   }
   
   public void showParam()
   {
       showParam(null);
   }
   
   public void showParam(JDAFParam jdafParam)
   {
      Iterator iter = getSortedIterator();
      
      while (iter.hasNext())
      {
         final String name = (String) iter.next();
         String def="";

         if (name != null && !hidden.containsKey(name))
         {
             final String value=getStringValue(name);
             
             if (isDefault(name))
             {
                 if (value!=null && value.length()>0)
                 {   def=" (default)";
                 }
                 else
                 {   def="";
                 }
             }
             else
             {   def="";
             }

             String value0 = value==null ? "":value.trim();
        
             String fill = "";
             for (int h = name.length(); h < 35; h++)
             {
                fill = fill + " ";
             }
             
             String evaluatedStr="";
             if (jdafParam!=null && value0.indexOf("[")>=0)
             {
                String s=jdafParam.getLocalStringValue(name);
                if (s!=null)
                {
                    evaluatedStr=" = \""+s+"\"";
                }
             }
             
             println(name + fill + "= " + value0 + def+evaluatedStr);
         }
      }
   }

   public synchronized void loadFromXMLFile(String filename) throws Exception
   {
      oldLastModified=new File(filename).lastModified();
      oldFilename=filename;
      SAXBuilder builder=new SAXBuilder();
      builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
      Document doc=builder.build(new InputSource(new FileInputStream(filename)));
      loadFromJDOM(doc,filename);
   }
   
   public boolean isDirty() throws Exception
   {
      if (oldFilename==null)
         return false;
      
      return oldLastModified<new File(oldFilename).lastModified();
   }
   
   public synchronized void reloadFromXMLFile() throws Exception
   {
      if (isDirty())
      {
         loadFromXMLFile(oldFilename);
      }
   }

   public void saveToXMLFile(String filename) throws Exception
   {
      String xml=toXML();
      if (xml==null)
      {
         throw new Exception("Could not build the parameter XML for "+filename);
      }
      PrintWriter writer=new PrintWriter(new FileWriter(filename));
      writer.print(xml);
      writer.close();
   }

   public synchronized void loadFromJDOM(Document doc,String filename) throws Exception
   {
      ParamEncrypter paramenc = new JDAFParamEncrypter();

      Element root=doc.getRootElement();
      List l=root.getChildren();
      for (int i=0;i<l.size();i++)
      {
         Element e=(Element)l.get(i);
         if (e!=null && e.getName().equalsIgnoreCase(PARAM))
         {
            String name=e.getAttribute(NAME).getValue();
            String value=e.getTextTrim();
            if (e.getAttribute(ENCRYPTED)!=null)
            {
               int v= StringUtil.trueOrFalse(e.getAttribute(ENCRYPTED).getValue());
               if (v<0)
               {
                  logger.error(filename+": parameter \""+name+"\"."+ENCRYPTED+": \""+e.getAttribute(ENCRYPTED).getValue()+"\": Not a boolean value");
               }
               else
               {
                  setEncrypted(name,v==1);
               }
               setCiphertext(name,value);

               try
               {
                   value=paramenc.decrypt(value);
               }
               catch (Exception excep)
               {
                   logger.error(excep);
               }
            }

            if (name!=null && value!=null)
            {
               setStringValue(name,value);
            }

            if (e.getAttribute(HIDDEN)!=null)
            {
               int v=StringUtil.trueOrFalse(e.getAttribute(HIDDEN).getValue());
               if (v<0)
               {
                  logger.error(filename+": parameter \""+name+"\"."+HIDDEN+": \""+e.getAttribute(HIDDEN).getValue()+"\": Not a boolean value");
               }
               else
               {
                  setHidden(name,v==1);
               }
            }
            if (e.getAttribute(READONLY)!=null)
            {
               int v=StringUtil.trueOrFalse(e.getAttribute(READONLY).getValue());
               if (v<0)
               {
                  logger.error(filename+": parameter \""+name+"\"."+READONLY+": \""+e.getAttribute(READONLY).getValue()+"\": Not a boolean value");
               }
               else
               {
                  setReadonly(name,v==1);
               }
            }
            if (e.getAttribute(COMMENT)!=null)
            {
               setComment(name,e.getAttribute(COMMENT).getValue());
            }
            setSource(name,filename);
         }
      }
   }

   public String toXML()
   {
      try
      {
         ParamEncrypter paramenc = new JDAFParamEncrypter();
         Element elm=new Element("parameters");

         final Iterator iter = getSortedIterator();

         while (iter.hasNext())
         {
            final String key = (String) iter.next();
            if (key != null && !isHidden(key))
            {
               String value = values.getProperty(key);
               if (value != null)
               {
                  Element param = new Element(PARAM);
                  param.setAttribute(NAME, key);
                  if (isEncrypted(key))
                  {
                     param.setAttribute(ENCRYPTED, "true");
                     value = paramenc.encrypt(value);
                  }
                  if (value != null)
                  {
                     param.setText(value);
                  }
                  elm.addContent(param);
               }
            }
         }
         final StringWriter sw=new StringWriter();
         final XMLOutputter out=new XMLOutputter();
         out.setLineSeparator("\n");
         out.setIndent("  ");
         out.setNewlines(true);
         out.output(elm,sw);
         return sw.toString();
      }
      catch (Exception ex)
      {
         logger.error(ex);
         return null;
      }
   }


   protected Iterator getSortedIterator()
   {
      Enumeration e=used.keys();
      Vector v=new Vector();
      while (e.hasMoreElements()) v.add(e.nextElement());
      TreeSet ts=new TreeSet(v);
      SortedSet ss=ts.tailSet("\u0000");
      return ss.iterator();
   }
}
