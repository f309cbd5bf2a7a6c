package za.co.tellalix.tools;

/**
 * A mutable holder for a single reference
 */
public class r<E>
    {
    E ref;

    public r(E ref)
        {
        this.ref=ref;
        }

    public E g()
        {
        return ref;
        }

    public void s(E ref)
        {
        this.ref=ref;
        }

	@Override
	public String toString()
	{
		return ref.toString();
	}
}
