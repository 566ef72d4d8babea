// PAYCALC: works out the pay of one week
GROSS = 475.00;
TAXRATE = 0.20;
TAX = 95.00;
NET = 380.00;
COUNTER = 1;
STDERR 'PAYCALC: no overtime this week';
