package za.co.tellalix.tools;

public class PingData 
{
	public PingData(String ip)
	{
		this.ip = ip.replace(" ", "");
	}
	
	public String  ip;
	public boolean pingWasSuccessful = false;
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof PingData)
		{
			PingData pd = (PingData)obj;
			pd.ip = pd.ip.replace(" ", "");
			this.ip = this.ip.replace(" ", "");
			if (pd.ip.equals(this.ip))
				return true;
		}
		
		return false;
	}

	/**
	 * Equal addresses give equal hash codes, so entries work in hash-based sets and maps.
	 */
	@Override
	public int hashCode()
	{
		return ip.replace(" ", "").hashCode();
	}
}
