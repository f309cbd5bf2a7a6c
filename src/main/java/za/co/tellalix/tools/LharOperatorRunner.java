/*
 * Evaluates small text-based operators that take a command and a loose argument list. runCmd first
 * asks isValidArgsAgainsOperatorCmd to check the arguments, and any message it returns is logged
 * and gives null. Otherwise the branch for that command reads the arguments by position and
 * returns text, with comparisons giving "true" or "false". An exception while evaluating is
 * printed, passed on as callback.s(true), and also turns into null.
 */
package za.co.tellalix.tools;

public class LharOperatorRunner
{
	public static enum OperatorCmd
	{
		Equal,
		NotEqual,
		Straight,
		GreaterThan,
		SmallerThan,		
		Switch,
		Add,
		RealSwitch,
		InBand,
		EnumLookUp
	}
	
	private static LharLogger logger = new LharLogger(LharOperatorRunner.class);
	public static String runCmd(OperatorCmd cmd, r<Boolean> callback, Object ... o)
	{
		try
		{
			String err = isValidArgsAgainsOperatorCmd(cmd, o);
			if(err != null)
			{
				logger.writeWarning(err);
				return null;
			}
			if (cmd == OperatorCmd.Equal)
			{
				// Pairs (o[0],o[1]), (o[2],o[3]) and so on are compared by lower-cased toString,
				// and every pair must match: ("A","a","1","2") fails at the second pair.
				for (int i = 0; i < o.length -1; i+=2)
				{
					if (!o[i].toString().toLowerCase().equals( o[i+1].toString().toLowerCase()))
						return "false";
				}
				return "true";
			}
			else if (cmd == OperatorCmd.NotEqual)
			{
				for (int i = 0; i < o.length -1; i+=2)
				{
					if (o[i].toString().toLowerCase().equals( o[i+1].toString().toLowerCase()))
						return "false";
				}
				return "true";
			}
			else if (cmd == OperatorCmd.Straight)
			{
				// Joins the arguments with single spaces, so (a, 1, b) gives "a 1 b"; no arguments
				// give an empty string.
				String ret = "";
				for (int i = 0; i < o.length; i++)
				{
					if (i >0)
						ret = ret+" "+o[i];
					else
						ret = ret+o[i];
				}
				return ret;
			}
			else if (cmd == OperatorCmd.GreaterThan)
			{
				for (int i = 0; i < o.length -1; i+=2)
				{
					String value1 = o[i].toString();
					String value2 = o[i+1].toString();
					// The trailing d makes parseDouble read the text as a double literal, so "3"
					// and "3d" both become 3.0.
					if(!value1.endsWith("d"))
						value1=value1+"d";
					if(!value2.endsWith("d"))
						value2=value2+"d";
					Double vv1 = Double.parseDouble(value1);
					Double  vv2 = Double.parseDouble(value2);
					if( vv1 <=  vv2)
						return "false";
				}
				return "true";
			}
			else if (cmd == OperatorCmd.SmallerThan)
			{
				for (int i = 0; i < o.length -1; i+=2)
				{
					String value1 = o[i].toString();
					String value2 = o[i+1].toString();
					if(!value1.endsWith("d"))
						value1=value1+"d";
					if(!value2.endsWith("d"))
						value2=value2+"d";
					Double vv1 = Double.parseDouble(value1);
					Double  vv2 = Double.parseDouble(value2);
					if( vv1 >=  vv2)
						return "false";
				}
				return "true";
			}			
			else if (cmd == OperatorCmd.Switch)
			{
				String rr = "";
				int index1 = 0;
				int index2 = 1;
				String value1 = o[index1].toString();
				String value2 = o[index2].toString();
				// The arguments after the two values split into halves of (length-2)/2. With (a,
				// a, x, y, p, q) the half is 2 and equal values give "x^y", while (a, b, x, y, p,
				// q) gives "p^q". The values are compared case-sensitively.
				int start = 2+(((o.length-2)/2));
				if (value1.equals(value2))
					start = 2;
				int end = value1.equals(value2)? start+(((o.length-2)/2)):o.length;
				int pos= 0  ;
				for (int x = start; x < end; x++)
				{
					if (pos == 0 )
						rr += o[x];
					else
						rr += "^"+o[x];
					pos++;
				}
				return rr;
			}
			else if (cmd == OperatorCmd.Add)
			{
				int index1 = 0;
				int index2 = 1;
				String value1 = o[index1].toString();
				String value2 = o[index2].toString();
				Double vv1 =Double.parseDouble(value1);
				Double vv2 =Double.parseDouble(value2);
				return (vv1+vv2)+"";
			}
			else if (cmd == OperatorCmd.RealSwitch)
			{
				// o[0] is compared case-sensitively with o[1], o[3], and so on, and the argument
				// after the first match is returned. The last argument is the default. With (b, a,
				// 1, b, 2, 9), x=3 matches and "2" is returned.
				int index1 = 0;
				String value1 = o[index1].toString();
				int start = 1;
				int end = o.length-2;
				for (int x = start; x < end; x+=2)
				{
					if(o[x].toString().equals(value1))
						return o[x+1].toString();
				}
				return o[o.length-1].toString();
			}
			else if (cmd == OperatorCmd.EnumLookUp)
			{
				// The first half holds flags and the second half holds values. (false, true, X, Y)
				// gives "Y", and if no flag is exactly "true" the result is "X".
				int half = (o.length)/2;		
				for (int i = 0; i < half; i++)
				{
					if (o[i].toString().equals("true"))
					{
						return o[half+i].toString();
					}				
				}
				return o[half].toString();				
			}
			else if (cmd == OperatorCmd.InBand)
			{
				int index1 = 0;
				int index2 = 1;
				int index3 = 2;
				int index4 = 3;
								
				// The order is value, nominal, lower, upper, and the band is inclusive: (9.5, 10,
				// 1, 2) checks 9 to 12 and gives "true".
				Double value = Double.parseDouble(o[index1].toString());
				Double dblNominal = Double.parseDouble(o[index2].toString());
				Double dblLower= Double.parseDouble(o[index3].toString());
				Double dblHigher = Double.parseDouble(o[index4].toString());
				if (value >= dblNominal-dblLower && value <=dblNominal+dblHigher)
					return "true";
				return "false";				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			callback.s(true);
			return null;
		}
		return null;		
	}
	/**
	 * Null means the arguments may run. The even-count and numeric checks assign their message and
	 * replace any null-argument text.
	 */
	private static String isValidArgsAgainsOperatorCmd(OperatorCmd cmd, Object ...o )
	{
		String res = null;
		for (Object x : o )
		{
			if (x == null)
			{
				if (res == null)
				{
					res = "";
				}
				res +="Can't have null argument.";
			}
		}
		if((cmd == OperatorCmd.Equal ||cmd == OperatorCmd.NotEqual || cmd == OperatorCmd.GreaterThan) &&o.length%2!=0)
		{
			res = "\r\nMust have even amount of arguments for 'Compare' command.";
		}
		if (cmd == OperatorCmd.GreaterThan)
		{
			for (Object x : o)
			{
				String str = x.toString();
				if(!str.endsWith("d") )
				{
					str=str+"d";
				}
				try
				{
					Double.parseDouble(str);
				}
				catch(Exception ex)
				{
					res = "\r\nOnly 'Compare' of numbers allowed.";
				}
			}
		}
		return res;
	}

}
