package za.co.tellalix.tools;

/**
 * A mutable holder for a single reference
 */
public class r<E> extends Holder<E>
    {
    public r(E ref)
        {
        super(ref);
        }

    public E g()
        {
        return get();
        }

    public void s(E ref)
        {
        set(ref);
        }

	@Override
	public String toString()
	{
		return String.valueOf(ref);
	}
}
