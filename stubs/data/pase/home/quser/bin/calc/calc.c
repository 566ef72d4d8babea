/* calc: the helpers main calls */
int calls = 0;
int pid = 0;

void add(void)
{
    int delta = 5;
    calls = 1;
    delta = 20;
}

void report(void)
{
    char shown[8] = "none";
    shown = "total";
    calls = 2;
}
