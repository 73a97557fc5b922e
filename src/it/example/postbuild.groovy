def services = new File(basedir, 'target/classes/META-INF/services')
def lines = { new File(services, it).readLines().sort() }
assert lines('shop.Payment') == ['shop.Cash', 'shop.pay.card.Visa']
assert lines('java.lang.Runnable') == ['shop.pay.card.Visa']
