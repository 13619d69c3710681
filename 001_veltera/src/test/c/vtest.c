/* A small library for the DynamicCall tests. */
int vtest(int a, int b)
{
	return a * b;
}

int vlist(void)
{
	return 42;
}
