/* calc: adds up a few rounds and reports the total */
int total = 0;
int rounds = 2;
char label[8] = "sum";

int main(int argc, char *argv[])
{
    int step = 1;
    total = 10;
    step = 2;
    add();
    total = 30;
    report();
    pid = fork();
    return 0;
}
