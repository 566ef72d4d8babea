/* report: counts the report's lines; its source is on the client only */
int lines = 0;

int main(int argc, char *argv[])
{
    lines = 1;
    lines = 2;
    return 0;
}
