// PAYMAIN: entry module of MYLIB/PAYROLL, fills in one employee
EMPNAME = 'SMITH';
EMP.ID = 1001;
EMP.DEPT = 'SALES';
EMP.SALARY = 2450.75;
HOURS = 38;
RATE = 12.50;
CALL PAYCALC;
WEEKS(1) = 40;
WEEKS(2) = 38;
WEEKS(4) = 42;
STATUS = 'DONE';
// end of program
